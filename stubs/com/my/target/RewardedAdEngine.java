// Stand-in for the myTarget SDK (not served by Maven Central): the engine that shows one loaded rewarded ad.
package com.my.target;

import android.content.Context;

import ads2.AdInfo;
import errors.AdErrorInfo;

/**
 * No network. Once a load listener is set, the ad is reported loaded as a plain AdInfo. show() plays
 * the ad through as the SDK reports it: displayed, video completed, reward, finished, dismissed.
 */
public abstract class RewardedAdEngine {
    public interface EventListener {
        void onClick();

        void onLoadFailed(AdErrorInfo error);

        void onReward();

        void onDisplay();

        void onFinish();

        void onDismiss();

        void onVideoCompleted();
    }

    public interface LoadListener {
        void onLoad(AdInfo adInfo);
    }

    protected final EventListener eventListener;
    protected LoadListener loadListener;
    private boolean destroyed;

    protected RewardedAdEngine(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
        onLoadListenerSet();
    }

    protected void onLoadListenerSet() {
        loadListener.onLoad(AdInfo.createDefault());
    }

    public void show(Context context) {
        if (destroyed) {
            return;
        }
        eventListener.onDisplay();
        eventListener.onVideoCompleted();
        eventListener.onReward();
        eventListener.onFinish();
        eventListener.onDismiss();
    }

    public void destroy() {
        destroyed = true;
    }
}
