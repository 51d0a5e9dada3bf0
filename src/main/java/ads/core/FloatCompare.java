/*
 * Float.compare puts NaN above every value and -0.0 below 0.0; signum then reduces its result to
 * -1, 0 or 1.
 */
package ads.core;

public final class FloatCompare {
    private FloatCompare() {
    }

    /**
     * -1, 0 or 1 as a is less than, equal to or greater than b.
     */
    public static int compare(float a, float b) {
        return Integer.signum(Float.compare(a, b));
    }
}
