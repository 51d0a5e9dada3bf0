// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the assets of a native ad; any may be null.
package com.yandex.mobile.ads.nativeads;

public interface NativeAdAssets {
    String getTitle();

    String getBody();

    String getCallToAction();

    String getAge();

    Float getRating();

    /** The number of reviews, as text. */
    String getReviewCount();

    NativeAdImage getIcon();
}
