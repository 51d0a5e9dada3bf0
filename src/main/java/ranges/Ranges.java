/*
 * Static facade over range helpers: every method forwards its arguments unchanged and in order,
 * floatRangeTo to RangeFactory and every other method to RangeUtils, and returns that result as
 * is. Because the class also extends RangeUtils, these same-named static methods hide the
 * inherited ones when called through Ranges.
 */
package ranges;

public abstract class Ranges extends RangeUtils {
    /**
     * The only method routed to RangeFactory; callers receive its result typed as the Range
     * interface, so only contains is available without a cast.
     */
    public static Range floatRangeTo(float start, float endInclusive) {
        return RangeFactory.floatRangeTo(start, endInclusive);
    }

    /**
     * The nine coerce methods come in AtLeast, AtMost and In forms for float, int and long, each a
     * direct pass-through with no check of its own, so handling of cases such as a minimum above a
     * maximum is whatever RangeUtils does.
     */
    public static float coerceAtLeastFloat(float value, float minimumValue) {
        return RangeUtils.coerceAtLeastFloat(value, minimumValue);
    }

    public static int coerceAtLeastInt(int value, int minimumValue) {
        return RangeUtils.coerceAtLeastInt(value, minimumValue);
    }

    public static long coerceAtLeastLong(long value, long minimumValue) {
        return RangeUtils.coerceAtLeastLong(value, minimumValue);
    }

    public static float coerceAtMostFloat(float value, float maximumValue) {
        return RangeUtils.coerceAtMostFloat(value, maximumValue);
    }

    public static int coerceAtMostInt(int value, int maximumValue) {
        return RangeUtils.coerceAtMostInt(value, maximumValue);
    }

    public static long coerceAtMostLong(long value, long maximumValue) {
        return RangeUtils.coerceAtMostLong(value, maximumValue);
    }

    public static float coerceInFloat(float value, float minimumValue, float maximumValue) {
        return RangeUtils.coerceInFloat(value, minimumValue, maximumValue);
    }

    public static int coerceInInt(int value, int minimumValue, int maximumValue) {
        return RangeUtils.coerceInInt(value, minimumValue, maximumValue);
    }

    public static long coerceInLong(long value, long minimumValue, long maximumValue) {
        return RangeUtils.coerceInLong(value, minimumValue, maximumValue);
    }

    /**
     * intRangeTo and intProgressionStep return IntProgressionBase, so a stepped progression can be
     * fed back into intProgressionStep; intProgressionDownTo returns IntDownProgression instead.
     */
    public static IntProgressionBase intRangeTo(int start, int endInclusive) {
        return RangeUtils.intRangeTo(start, endInclusive);
    }

    public static IntProgressionBase intProgressionStep(IntProgressionBase progression, int step) {
        return RangeUtils.intProgressionStep(progression, step);
    }

    public static IntDownProgression intProgressionDownTo(int start, int endInclusive) {
        return RangeUtils.intProgressionDownTo(start, endInclusive);
    }
}
