// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): a loaded rewarded ad.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;

/**
 * No network: show plays the ad through on the main thread (shown, impression, reward of one
 * coin, dismissed). A second show of the same ad fails to show, as in the SDK.
 */
public final class RewardedAd {
    private RewardedAdEventListener listener;
    private boolean shown;

    RewardedAd() {
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        final boolean again = shown;
        shown = true;
        // The activity is unused and nothing appears on screen; all events come in one task, and
        // no click is ever reported.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (again) {
                listener.onAdFailedToShow(new AdError("The ad has already been shown"));
                return;
            }
            listener.onAdShown();
            listener.onAdImpression(() -> "{}");
            listener.onRewarded(new Reward() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "coin";
                }
            });
            listener.onAdDismissed();
        });
    }
}
