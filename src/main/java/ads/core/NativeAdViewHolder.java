/*
 * Network-neutral view side of native ads. Each getter returns the view for one asset, and the
 * defaults cover optional views that a layout may lack. setNativeAd, onBindNativeAd and destroy
 * tie the ad to the views and release it.
 */
package ads.core;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * The views of one native ad layout. Views a network's layout lacks are null.
 */
public interface NativeAdViewHolder {
    View getView();

    TextView getHeadlineView();

    TextView getBodyView();

    Button getCallToActionView();

    ImageView getIconView();

    RatingBar getRatingView();

    /**
     * Shows the review count; null when the layout has none.
     */
    default TextView getReviewsView() {
        return null;
    }

    default TextView getStoreView() {
        return null;
    }

    /**
     * A template holder fills its views itself from the ad, in onBindNativeAd.
     */
    default boolean isTemplate() {
        return false;
    }

    TextView getPriceView();

    TextView getAdvertiserView();

    TextView getAgeRestrictionView();

    /**
     * True when the layout shows the ad's main image or video.
     */
    default boolean hasMediaView() {
        // Derived from getMediaView, so a holder that overrides getMediaView gets the right answer
        // here without overriding this method too.
        return getMediaView() != null;
    }

    /**
     * The view the ad's main image or video plays in; null when the layout has none.
     */
    default View getMediaView() {
        return null;
    }

    /**
     * Hands the ad to the network's view, which tracks impressions and clicks on it.
     */
    void setNativeAd(NativeAdItem nativeAd);

    /**
     * Called once the views are filled from the ad.
     */
    void onBindNativeAd(NativeAdItem nativeAd);

    /**
     * Releases the bound ad.
     */
    void destroy();
}
