// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): a banner size in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {
    /** The height this stand-in gives a sticky banner, in dp (the SDK picks it from the screen). */
    private static final int STICKY_HEIGHT = 50;

    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as the given width in dp, that stays on screen. */
    public static BannerAdSize stickySize(Context context, int width) {
        return new BannerAdSize(width, STICKY_HEIGHT);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
