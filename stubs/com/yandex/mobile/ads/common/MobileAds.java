// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): SDK initialisation.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No network: initialisation completes on the main thread.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        // Posts completion at once, without the SDK's setup.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
