/*
 * Callbacks for a rewarded ad loading or failing with an int error code.
 */
package ads3;

public abstract class RewardedAdListener {
    public abstract void onRewardedAdFailedToLoad(int error);

    public abstract void onRewardedAdLoaded();
}
