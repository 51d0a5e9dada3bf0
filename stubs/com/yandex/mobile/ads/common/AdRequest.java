// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the targeting of a banner request.
package com.yandex.mobile.ads.common;

import android.location.Location;

public final class AdRequest {
    private final Location location;

    private AdRequest(Builder builder) {
        this.location = builder.location;
    }

    public Location getLocation() {
        return location;
    }

    public static final class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
