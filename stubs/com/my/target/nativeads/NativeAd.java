// Stand-in for the myTarget SDK (not served by Maven Central): a native ad of one slot.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.banners.NativePromoBanner;

import content.AdImage;

/**
 * No network: load() answers on the main thread with a plain banner, unless a test called
 * failNextLoad, which makes only the next load answer with that error. A registered view reports
 * the ad shown, and a tap on it reports a click.
 */
public final class NativeAd {
    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd ad);

        void onNoAd(IAdLoadingError error, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }

    private static IAdLoadingError nextError;

    private final int slotId;
    private final Context context;
    private NativeAdListener listener;
    private NativePromoBanner banner;
    private View registeredView;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public static synchronized void failNextLoad(IAdLoadingError error) {
        nextError = error;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void load() {
        final IAdLoadingError error;
        synchronized (NativeAd.class) {
            error = nextError;
            nextError = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onNoAd(error, this);
                return;
            }
            banner = new NativePromoBanner("Ad " + slotId, "", "Open", "", 0f, 0,
                    new AdImage("", 0, 0));
            listener.onLoad(banner, this);
        });
    }

    public void registerView(View view) {
        registeredView = view;
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
        });
        // Reports the show as soon as a view is registered, while the myTarget SDK calls onShow
        // only once the registered view is actually seen on screen.
        if (listener != null) {
            listener.onShow(this);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}
