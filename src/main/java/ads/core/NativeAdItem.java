/*
 * Network-neutral view of a loaded native ad, read through getters that binding code uses to fill
 * a NativeAdViewHolder. Defaults let a network skip the review count, store, disclaimer and view
 * type.
 */
package ads.core;

import android.graphics.drawable.Drawable;

import ads3.NativeAd2;

/**
 * The content of a loaded native ad, as its network handed it over. Any asset may be missing;
 * assets a network never gives are null (0 for the review count).
 */
public interface NativeAdItem extends NativeAd2 {
    interface NativeAdIcon {
        Drawable getDrawable();
    }

    /**
     * The network's own ad object, which its view holder registers its view with.
     */
    Object getNativeAd();

    String getHeadline();

    String getBody();

    String getCallToAction();

    NativeAdIcon getIcon();

    String getPrice();

    /**
     * The rating is boxed, so a missing rating can be null rather than zero.
     */
    Double getRating();

    String getAdvertiser();

    default int getReviewCount() {
        return 0;
    }

    default String getStore() {
        return null;
    }

    default String getDisclaimer() {
        return null;
    }

    /**
     * The layout variant the ad is shown in; 0 is the standard one.
     */
    default int getViewType() {
        return 0;
    }
}
