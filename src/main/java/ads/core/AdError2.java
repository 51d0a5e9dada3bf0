/*
 * Holds the ad code's own error constants, with codes 1000 to 1002; the private constructor keeps
 * the class from being instantiated.
 */
package ads.core;

import errors.AdErrorInfo;

/**
 * The errors the ad code reports itself.
 */
public final class AdError2 {
    public static final AdErrorInfo NO_AD = new AdErrorInfo(1000, "No ad");
    public static final AdErrorInfo NO_CONTENT = new AdErrorInfo(1001, "No content in the response");
    public static final AdErrorInfo CONTENT_FAILED = new AdErrorInfo(1002, "Content could not be prepared");

    private AdError2() {
    }
}
