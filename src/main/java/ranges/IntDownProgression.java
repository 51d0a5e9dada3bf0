/*
 * Fixes the step at -1; only code in this package can create one.
 */
package ranges;

/**
 * Counts down by one from start to endInclusive.
 */
public final class IntDownProgression extends IntProgressionBase {
    IntDownProgression(int start, int endInclusive) {
        super(start, endInclusive, -1);
    }
}
