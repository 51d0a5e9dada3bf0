// Stand-in for Google Mobile Ads (not served by Maven Central): how native ads are requested.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;

    private final boolean customMuteThisAdRequested;
    private final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        this.customMuteThisAdRequested = builder.customMuteThisAdRequested;
        this.adChoicesPlacement = builder.adChoicesPlacement;
    }

    public boolean isCustomMuteThisAdRequested() {
        return customMuteThisAdRequested;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    public static final class Builder {
        private boolean customMuteThisAdRequested;
        private int adChoicesPlacement = ADCHOICES_TOP_RIGHT;

        public Builder setRequestCustomMuteThisAd(boolean requested) {
            this.customMuteThisAdRequested = requested;
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
