// Stand-in for Google Mobile Ads (not served by Maven Central): how the stand-in answers a load and plays a full screen ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * No network: a show opens the SDK's ad screen over the activity and plays the ad through on the
 * main thread (shown, impression, reward when given, dismissed). A second show of the same ad
 * fails to show, as in the SDK.
 */
public final class FullScreenPlay {
    private boolean shown;

    public void show(Activity activity, FullScreenContentCallback callback, Runnable reward) {
        final boolean again = shown;
        shown = true;
        if (!again) {
            activity.startActivity(new Intent().setComponent(
                    new ComponentName(activity, "com.google.android.gms.ads.AdActivity")));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown", "com.google.android.gms.ads"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (reward != null) {
                reward.run();
            }
            callback.onAdDismissedFullScreenContent();
        });
    }

    /**
     * Answers a load on the main thread: the error a test asked for, or the loaded ad.
     */
    public static void answerLoad(Runnable loaded, java.util.function.Consumer<LoadAdError> failed) {
        final LoadAdError error = MobileAds.takeNextLoadError();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                failed.accept(error);
            } else {
                loaded.run();
            }
        });
    }
}
