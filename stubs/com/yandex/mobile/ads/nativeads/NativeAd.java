// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): a loaded native ad.
package com.yandex.mobile.ads.nativeads;

public interface NativeAd {
    NativeAdAssets getAdAssets();

    /** Fills the binder's views from the assets and registers the ad view for clicks and impressions. */
    void bindNativeAd(NativeAdViewBinder binder);
}
