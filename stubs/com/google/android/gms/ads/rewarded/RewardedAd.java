// Stand-in for Google Mobile Ads (not served by Maven Central): a rewarded ad. No network: a load answers on the main thread with a plain ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenPlay;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A load answers with a plain ad unless a test called MobileAds.failNextLoad; show plays the ad
 * through with a reward of one coin.
 */
public abstract class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private final FullScreenPlay play = new FullScreenPlay();

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        FullScreenPlay.answerLoad(() -> callback.onAdLoaded(new RewardedAd() {
        }), callback::onAdFailedToLoad);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward is fixed at an amount of 1 of type "coin" whatever the ad unit; the SDK
        // reports the amount and type set for the ad unit.
        play.show(activity, fullScreenContentCallback, () -> listener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String getType() {
                return "coin";
            }
        }));
    }
}
