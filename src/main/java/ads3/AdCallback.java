/*
 * Abstract callbacks for an ad closing, loading, failing with an int error code, and giving a
 * reward result.
 */
package ads3;

public abstract class AdCallback {
    public abstract void onAdClosed();

    public abstract void onAdFailed(int error);

    public abstract void onAdLoaded();

    public abstract void onAdReward(RewardResult result);
}
