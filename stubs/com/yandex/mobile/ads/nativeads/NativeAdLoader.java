// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the native ad loader.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No network: a load answers on the main thread with a plain text ad (a title, a body and a call
 * to action; no icon, age, rating or reviews).
 */
public class NativeAdLoader {
    private final Context context;
    private NativeAdLoadListener listener;

    public NativeAdLoader(Context context) {
        this.context = context;
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequestConfiguration configuration) {
        // The configuration, including its unit and image option, is ignored, and every load
        // succeeds, whereas the SDK can report a failed load.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(new PlainNativeAd());
            }
        });
    }

    private static final class PlainNativeAd implements NativeAd, NativeAdAssets {
        @Override public NativeAdAssets getAdAssets() { return this; }
        @Override public void bindNativeAd(NativeAdViewBinder binder) { binder.fill(this); }
        @Override public String getTitle() { return "Ad"; }
        @Override public String getBody() { return "A plain ad of the stand-in"; }
        @Override public String getCallToAction() { return "Open"; }
        @Override public String getAge() { return null; }
        @Override public Float getRating() { return null; }
        @Override public String getReviewCount() { return null; }
        @Override public NativeAdImage getIcon() { return null; }
    }
}
