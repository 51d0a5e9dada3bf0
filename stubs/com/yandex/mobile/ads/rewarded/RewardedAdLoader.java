// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the rewarded ad loader.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

/**
 * No network: a load answers on the main thread with a plain ad, unless a test called
 * failNextLoad, which makes only the next load answer with that error.
 */
public class RewardedAdLoader {
    private static AdRequestError nextError;

    private final Context context;
    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Context context) {
        this.context = context;
    }

    /**
     * A hook of this stub only, not of the SDK.
     */
    public static synchronized void failNextLoad(AdRequestError error) {
        nextError = error;
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        final AdRequestError error;
        // The error is taken when loadAd is called, not when the answer is posted.
        synchronized (RewardedAdLoader.class) {
            error = nextError;
            nextError = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onAdFailedToLoad(error);
                return;
            }
            listener.onAdLoaded(new RewardedAd());
        });
    }
}
