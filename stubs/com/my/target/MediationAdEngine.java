// Stand-in for the myTarget SDK (not served by Maven Central): the engine that loads the ad through the networks in the settings.
package com.my.target;

import android.content.Context;

import ads.core.AdError2;
import ads.core.AdRequestParams;
import ads.core.AdSettings;

/**
 * No network: load() reports a plain ad to the load listener when the settings name a network,
 * otherwise NO_AD to the event listener.
 */
public final class MediationAdEngine extends RewardedAdEngine {
    private final AdSettings settings;
    private final int slotId;
    private final AdRequestParams params;

    private MediationAdEngine(AdSettings settings, int slotId, AdRequestParams params, EventListener eventListener) {
        super(eventListener);
        this.settings = settings;
        this.slotId = slotId;
        this.params = params;
    }

    public static MediationAdEngine create(AdSettings settings, int slotId, AdRequestParams params, EventListener eventListener) {
        return new MediationAdEngine(settings, slotId, params, eventListener);
    }

    @Override
    protected void onLoadListenerSet() {
    }

    public void load(Context context) {
        if (settings.isValid()) {
            super.onLoadListenerSet();
        } else {
            eventListener.onLoadFailed(AdError2.NO_AD);
        }
    }
}
