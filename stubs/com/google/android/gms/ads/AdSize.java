// Stand-in for Google Mobile Ads (not served by Maven Central): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /** The full screen width at the height the SDK picks; -1 means full width, -2 auto height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored adaptive banner of the given width in dp for the current orientation: the SDK
     * picks its height, here 50dp in portrait and 32dp in landscape, as its standard banners.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Only the orientation is read here; the SDK also sizes the height from the device's
        // screen, so larger screens can get taller banners than these fixed values.
        boolean landscape = context.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        return new AdSize(width, landscape ? 32 : 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
