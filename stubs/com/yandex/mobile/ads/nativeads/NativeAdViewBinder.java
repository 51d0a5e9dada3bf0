// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the asset views of one native ad layout.
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class NativeAdViewBinder {
    private final Builder builder;

    private NativeAdViewBinder(Builder builder) {
        this.builder = builder;
    }

    /** Shows the assets' texts in the views that were set. */
    void fill(NativeAdAssets assets) {
        // Only these three views are filled; icon, age, rating, reviews, media and the other views
        // stay untouched, and no clicks or impressions are tracked, unlike the SDK's binding.
        if (builder.titleView != null) builder.titleView.setText(assets.getTitle());
        if (builder.bodyView != null) builder.bodyView.setText(assets.getBody());
        if (builder.callToActionView != null) builder.callToActionView.setText(assets.getCallToAction());
    }

    public static final class Builder {
        private final NativeAdView nativeAdView;
        private TextView ageView;
        private TextView bodyView;
        private Button callToActionView;
        private TextView domainView;
        private ImageView faviconView;
        private ImageView feedbackView;
        private ImageView iconView;
        private MediaView mediaView;
        private TextView priceView;
        private View ratingView;
        private TextView reviewCountView;
        private TextView sponsoredView;
        private TextView titleView;
        private TextView warningView;

        public Builder(NativeAdView nativeAdView) {
            this.nativeAdView = nativeAdView;
        }

        public Builder setAgeView(TextView view) {
            ageView = view;
            return this;
        }

        public Builder setBodyView(TextView view) {
            bodyView = view;
            return this;
        }

        public Builder setCallToActionView(Button view) {
            callToActionView = view;
            return this;
        }

        public Builder setDomainView(TextView view) {
            domainView = view;
            return this;
        }

        public Builder setFaviconView(ImageView view) {
            faviconView = view;
            return this;
        }

        public Builder setFeedbackView(ImageView view) {
            feedbackView = view;
            return this;
        }

        public Builder setIconView(ImageView view) {
            iconView = view;
            return this;
        }

        public Builder setMediaView(MediaView view) {
            mediaView = view;
            return this;
        }

        public Builder setPriceView(TextView view) {
            priceView = view;
            return this;
        }

        public Builder setRatingView(View view) {
            ratingView = view;
            return this;
        }

        public Builder setReviewCountView(TextView view) {
            reviewCountView = view;
            return this;
        }

        public Builder setSponsoredView(TextView view) {
            sponsoredView = view;
            return this;
        }

        public Builder setTitleView(TextView view) {
            titleView = view;
            return this;
        }

        public Builder setWarningView(TextView view) {
            warningView = view;
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}
