// Stand-in for Google Mobile Ads (not served by Maven Central): an interstitial ad. No network: a load answers on the main thread with a plain ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenPlay;

/**
 * A load answers with a plain ad unless a test called MobileAds.failNextLoad; show plays the ad
 * through.
 */
public abstract class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private final FullScreenPlay play = new FullScreenPlay();

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Every successful load hands back a fresh empty interstitial whatever the ad unit or
        // request, where the SDK requests one for that ad unit.
        FullScreenPlay.answerLoad(() -> callback.onAdLoaded(new InterstitialAd() {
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
