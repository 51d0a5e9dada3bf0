/*
 * Fixed float bounds for a dimension value, 0 to 24 inclusive of both ends as constants, read
 * through static getters.
 */
package dimensions;

public abstract class DimensionLimits {
    private static final float minDimension = 0.0f;
    private static final float maxDimension = 24.0f;

    public static final float getMinDimension() {
        return minDimension;
    }

    public static final float getMaxDimension() {
        return maxDimension;
    }
}
