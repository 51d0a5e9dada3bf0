// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the native ad loader.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

public class NativeAdLoader {
    private final Context context;

    public NativeAdLoader(Context context) {
        this.context = context;
    }
}
