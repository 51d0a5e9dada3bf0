/*
 * Clamps int, long and float values into bounds and builds int progressions. The coerceIn methods
 * first check that the bounds are ordered, then raise the value to the minimum and cap it at the
 * maximum, in that order. Progressions start with step 1 and can be re-stepped while keeping their
 * direction.
 */
package ranges;

abstract class RangeUtils {
    public static float coerceAtLeastFloat(float value, float minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static int coerceAtLeastInt(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static long coerceAtLeastLong(long value, long minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static float coerceAtMostFloat(float value, float maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static int coerceAtMostInt(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static long coerceAtMostLong(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    /**
     * Reversed bounds throw IllegalArgumentException.
     */
    public static float coerceInFloat(float value, float minimumValue, float maximumValue) {
        checkBounds(minimumValue <= maximumValue, minimumValue, maximumValue);
        // Worked through: coerceInFloat(7, 0, 5) goes 7 to 7 to 5, and (-2, 0, 5) goes -2 to 0 to
        // 0. A NaN value fails both comparisons and comes back as NaN, and a NaN bound fails the
        // order check and throws.
        return coerceAtMostFloat(coerceAtLeastFloat(value, minimumValue), maximumValue);
    }

    public static int coerceInInt(int value, int minimumValue, int maximumValue) {
        // Equal bounds pass the check, so coerceInInt(x, 3, 3) returns 3 for any x.
        checkBounds(minimumValue <= maximumValue, minimumValue, maximumValue);
        return coerceAtMostInt(coerceAtLeastInt(value, minimumValue), maximumValue);
    }

    public static long coerceInLong(long value, long minimumValue, long maximumValue) {
        checkBounds(minimumValue <= maximumValue, minimumValue, maximumValue);
        return coerceAtMostLong(coerceAtLeastLong(value, minimumValue), maximumValue);
    }

    public static IntProgressionBase intRangeTo(int start, int endInclusive) {
        return new IntProgressionBase(start, endInclusive, 1);
    }

    /**
     * The step must be positive; it keeps the progression's direction.
     */
    public static IntProgressionBase intProgressionStep(IntProgressionBase progression, int step) {
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        // Only the sign of the old step is kept, and first and last are copied unchanged. For
        // example, a progression from 10 down to 1 with step -1, re-stepped by 3, gets step -3.
        return new IntProgressionBase(progression.first, progression.last, progression.step > 0 ? step : -step);
    }

    public static IntDownProgression intProgressionDownTo(int start, int endInclusive) {
        return new IntDownProgression(start, endInclusive);
    }

    /**
     * The bounds arrive boxed as Object so one check serves all three types. The message is built
     * only when the check fails.
     */
    private static void checkBounds(boolean ordered, Object minimumValue, Object maximumValue) {
        if (!ordered) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue
                    + " is less than minimum " + minimumValue + ".");
        }
    }
}
