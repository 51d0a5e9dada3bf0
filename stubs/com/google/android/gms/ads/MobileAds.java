// Stand-in for Google Mobile Ads (not served by Maven Central): the SDK-wide request configuration, and the
// error a test's own call makes the next load answer with.
package com.google.android.gms.ads;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private static LoadAdError nextLoadError;

    private MobileAds() {
    }

    /**
     * Makes only the next load of any format answer with this error; loads answer with a plain ad
     * otherwise.
     */
    public static synchronized void failNextLoad(LoadAdError error) {
        // This hook and takeNextLoadError exist only in this stub; the SDK's MobileAds has no call
        // to script a load failure.
        nextLoadError = error;
    }

    /**
     * The error the next load answers with, once: null when it loads an ad.
     */
    public static synchronized LoadAdError takeNextLoadError() {
        LoadAdError error = nextLoadError;
        nextLoadError = null;
        return error;
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
