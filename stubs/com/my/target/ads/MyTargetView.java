// Stand-in for the myTarget SDK (not served by Maven Central): the banner view of one slot.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.my.target.common.models.IAdLoadingError;

/**
 * No network: load() answers on the main thread with a plain banner, reported loaded and then
 * shown, unless a test called failNextLoad, which makes only the next load answer with that error.
 * A tap on the view reports a click.
 */
public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    /**
     * A banner size in dp.
     */
    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);

        private final int width;
        private final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The adaptive banner for a width in dp: 50 dp high, 90 dp from the 728 dp leaderboard width up.
         */
        public static AdSize getAdSizeForCurrentOrientation(int width, Context context) {
            return new AdSize(width, width >= 728 ? 90 : 50);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private static IAdLoadingError nextError;

    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private MyTargetViewListener listener;
    private boolean destroyed;

    public MyTargetView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    public static synchronized void failNextLoad(IAdLoadingError error) {
        nextError = error;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        final IAdLoadingError error;
        synchronized (MyTargetView.class) {
            error = nextError;
            nextError = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (error != null) {
                listener.onNoAd(error, this);
                return;
            }
            // The slot id and ad size set above play no part in this answer, while the myTarget
            // SDK sends the slot id with its ad request and sizes the banner by the ad size.
            listener.onLoad(this);
            listener.onShow(this);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
