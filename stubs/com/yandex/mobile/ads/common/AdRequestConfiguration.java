// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the unit and targeting of a full-screen ad request.
package com.yandex.mobile.ads.common;

import android.location.Location;

public final class AdRequestConfiguration {
    private final String adUnitId;
    private final Location location;

    private AdRequestConfiguration(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.location = builder.location;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Location getLocation() {
        return location;
    }

    public static final class Builder {
        private final String adUnitId;
        private Location location;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration(this);
        }
    }
}
