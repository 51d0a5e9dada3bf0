/*
 * Drives one full-screen ad slot. load requests an ad with params built from the slot id and
 * format, prepares the response and passes the outcome to the subclass's handleResult. show and
 * release act on whatever engine sits in the public ad field. The shown and completed flags can be
 * set but never cleared, so one instance records a single showing.
 */
package ads2;

import android.content.Context;

import ads.core.AdRequestParams;
import ads.core.ComponentHolder;
import ads.core.InterstitialAdResultProcessor;
import ads.core.Logger;
import errors.AdErrorInfo;

import com.my.target.AdLoader;
import com.my.target.RewardedAdEngine;

/**
 * A full-screen ad for one slot: load() requests it and prepares the response, handleResult turns
 * it into an engine, show() shows what was loaded.
 */
public abstract class ShowableRewardedAd {
    public final int slotId;
    public final Context context;
    public final AdRequestParams params;
    /**
     * The context the mediation engine loads in.
     */
    public final Context view;
    public RewardedAdEngine ad;
    private boolean shown;
    private boolean completed;

    protected ShowableRewardedAd(int slotId, String format, Context context) {
        this.slotId = slotId;
        // Loading uses the application context when there is one; view keeps the original context,
        // which show passes to the engine.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.view = context;
        this.params = AdRequestParams.create(slotId, format);
    }

    public abstract void handleResult(ComponentHolder result, AdErrorInfo error);

    /**
     * Requests an ad; the response is prepared (its images loaded) before handleResult gets it,
     * and a response that cannot be prepared reaches handleResult as an error.
     */
    public void load() {
        AdLoader.load(params, context, (result, error) -> {
            if (result == null) {
                handleResult(null, error);
                return;
            }
            // A one-element array lets the lambda below record the prepare error, since a Java
            // lambda cannot assign a local variable.
            AdErrorInfo[] prepareError = new AdErrorInfo[1];
            ComponentHolder prepared = InterstitialAdResultProcessor.create()
                    .handleResult(result, params, e -> prepareError[0] = e, context);
            // Both values go to handleResult together, so a prepared result and a prepare error
            // can arrive in the same call.
            handleResult(prepared, prepareError[0]);
        });
    }

    /**
     * Shows the loaded ad; does nothing but log when none is loaded.
     */
    public void show() {
        if (ad == null) {
            Logger.info("ShowableRewardedAd: show() called before an ad was loaded");
            return;
        }
        ad.show(view);
    }

    public void release() {
        if (ad != null) {
            ad.destroy();
            // Cleared after destroy, so a second release does nothing and a later show only logs.
            ad = null;
        }
    }

    public void markShown() {
        shown = true;
    }

    public void markCompleted() {
        completed = true;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isCompleted() {
        return completed;
    }
}
