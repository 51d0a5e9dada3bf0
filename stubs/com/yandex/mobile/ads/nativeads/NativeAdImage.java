// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): an image asset of a native ad.
package com.yandex.mobile.ads.nativeads;

import android.graphics.Bitmap;

public interface NativeAdImage {
    /** Null until the image is loaded. */
    Bitmap getBitmap();
}
