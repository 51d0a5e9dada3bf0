// Stand-in for Google Mobile Ads (not served by Maven Central): an app open ad. No network: a load answers on the main thread with a plain ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenPlay;
import com.google.android.gms.ads.LoadAdError;

/**
 * A load answers with a plain ad unless a test called MobileAds.failNextLoad; show plays the ad
 * through.
 */
public abstract class AppOpenAd {
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    private FullScreenContentCallback fullScreenContentCallback;
    private final FullScreenPlay play = new FullScreenPlay();

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        // The ad unit and request are never read: every load that does not fail yields the same
        // empty ad, where the SDK requests one for the ad unit.
        FullScreenPlay.answerLoad(() -> callback.onAdLoaded(new AppOpenAd() {
        }), callback::onAdFailedToLoad);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        play.show(activity, fullScreenContentCallback, null);
    }
}
