// Stand-in for the myTarget SDK (not served by Maven Central): sends the ad request and hands back the parsed response.
package com.my.target;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.core.AdRequestParams;
import ads.core.ComponentHolder;
import ads.core.NativeAdData;
import errors.AdErrorInfo;

/**
 * No network: a load answers on the main thread with a plain ad, unless a test called
 * failNextLoad, which makes only the next load answer with that error.
 */
public final class AdLoader {
    public interface Callback {
        void onResult(ComponentHolder result, AdErrorInfo error);
    }

    private static AdErrorInfo nextError;

    private AdLoader() {
    }

    public static synchronized void failNextLoad(AdErrorInfo error) {
        nextError = error;
    }

    public static void load(AdRequestParams params, Context context, Callback callback) {
        final AdErrorInfo error;
        synchronized (AdLoader.class) {
            error = nextError;
            nextError = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onResult(null, error);
                return;
            }
            NativeAdData ad = NativeAdData.create();
            ad.setId(String.valueOf(params.getSlotId()));
            ComponentHolder result = ComponentHolder.newInstance();
            result.setComponent(ad);
            callback.onResult(result, null);
        });
    }
}
