/*
 * Turns a load result into a rewarded ad engine and relays that engine's events to a single
 * Listener. handleResult has three outcomes: a missing result, or no content and no settings, is
 * reported through onFailed; settings without content build a mediation engine and start its load;
 * content builds a content engine. Each engine gets new LoadCallback and EventCallback objects
 * that read the listener field at the moment each event arrives. Because release clears that
 * field, events that arrive after release are dropped. The engine created is stored in the
 * inherited ad field.
 */
package ads2;

import android.content.Context;

import ads.core.AdContent;
import ads.core.AdError2;
import ads.core.AdSettings;
import ads.core.ComponentHolder;
import ads.core.Logger;
import errors.AdErrorInfo;

import com.my.target.ContentAdEngine;
import com.my.target.MediationAdEngine;
import com.my.target.RewardedAdEngine;

public final class RewardedAd2 extends ShowableRewardedAd {

    /**
     * Every callback reads this field again; while it is null, all listener events are silently
     * dropped.
     */
    public Listener listener;

    public RewardedAd2(int slotId, Context context) {
        super(slotId, "rewarded", context);
        Logger.info("Rewarded ad created. Version - 5.18.0");
    }

    /**
     * The base class is released first; listener is then cleared so that engine callbacks arriving
     * later find null and return.
     */
    @Override
    public void release() {
        super.release();
        listener = null;
    }

    @Override
    public void handleResult(ComponentHolder result, AdErrorInfo error) {
        // The field is read once into a local so the null check and the calls that use it see the
        // same reference.
        final Listener listener = this.listener;
        if (listener == null) {
            // No listener set or already released
            return;
        }

        // Without a result there is nothing to build; a caller-supplied error is kept, otherwise
        // NO_AD is reported.
        if (result == null) {
            if (error == null) {
                error = AdError2.NO_AD;
            }
            listener.onFailed(error, this);
            return;
        }

        AdContent ad = result.getComponent();
        final AdSettings settings = result.getSettings();
        // With no content, the settings decide the path: present means mediation, absent means
        // failure.
        if (ad == null) {
            if (settings != null) {
                // The load listener is attached before load(view) is called, so the load outcome
                // reaches LoadCallback.
                MediationAdEngine instreamAd = MediationAdEngine.create(settings, slotId, params, new EventCallback());
                instreamAd.setLoadListener(new LoadCallback());
                this.ad = instreamAd;
                instreamAd.load(view);
            } else {
                // Neither content nor settings: a caller-supplied error is kept, otherwise
                // NO_CONTENT is reported.
                if (error == null) {
                    error = AdError2.NO_CONTENT;
                }
                this.listener.onFailed(error, this);
            }
            return;
        }

        // Content ad

        final RewardedAdEngine myTargetAd = ContentAdEngine.create(ad, result, context, new EventCallback());
        // Assigned before the null check, so after a failed creation the ad field holds null.
        this.ad = myTargetAd;

        if (myTargetAd == null) {
            this.listener.onFailed(AdError2.NO_AD, this);
            return;
        }
        
        myTargetAd.setLoadListener(new LoadCallback());
    }

    /**
     * Because callbacks read the field on each event, replacing it also redirects events from an
     * engine that already exists.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Callbacks
    public interface Listener {
        void onLoaded(AdInfo ad, RewardedAd2 rewardedAd);
        void onFailed(AdErrorInfo error, RewardedAd2 ad);
        void onClicked(RewardedAd2 ad);
        void onReward(RewardedAd2 rewardedAd);
        void onShown(RewardedAd2 rewardedAd);
        void onDismissed(RewardedAd2 rewardedAd);
    }

    /**
     * Relays the engine's load event together with this RewardedAd2 instance, and does nothing
     * while no listener is set.
     */
    public class LoadCallback implements RewardedAdEngine.LoadListener {
        @Override
        public void onLoad(AdInfo adInfo) {
            if (listener == null) {
                return;
            }
            listener.onLoaded(adInfo, RewardedAd2.this);
        }
    }

    /**
     * Maps engine events to Listener methods, always passing the enclosing RewardedAd2 as the
     * source.
     */
    public class EventCallback implements RewardedAdEngine.EventListener {
        @Override
        public void onClick() {
            if (listener == null) {
                return;
            }
            listener.onClicked(RewardedAd2.this);
        }

        @Override
        public void onLoadFailed(AdErrorInfo error) {
            if (listener == null) {
                return;
            }
            listener.onFailed(error, RewardedAd2.this);
        }

        @Override
        public void onReward() {
            if (listener == null) {
                return;
            }
            listener.onReward(RewardedAd2.this);
        }

        @Override
        public void onDisplay() {
            // Runs before the listener check, so the shown state is recorded even when no listener
            // is set.
            markShown();
            if (listener == null) {
                return;
            }
            listener.onShown(RewardedAd2.this);
        }

        @Override
        public void onFinish() {
            // Only records completion; no Listener method corresponds to this event.
            markCompleted();
        }

        @Override
        public void onDismiss() {
            if (listener == null) {
                return;
            }
            listener.onDismissed(RewardedAd2.this);
        }

        @Override
        public void onVideoCompleted() {

        }
    }
}
