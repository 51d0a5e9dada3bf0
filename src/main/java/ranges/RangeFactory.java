/*
 * Builds a FloatRange over the closed interval from start to endInclusive.
 */
package ranges;

abstract class RangeFactory {
    public static Range floatRangeTo(float start, float endInclusive) {
        return new FloatRange(start, endInclusive);
    }
}
