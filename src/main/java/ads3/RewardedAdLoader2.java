/*
 * Loads a rewarded ad into an AdHolder, reporting to a listener, and tells whether one is ready.
 */
package ads3;

public interface RewardedAdLoader2 {
    boolean isReady();

    void load(AdHolder adHolder, RewardedAdListener rewardedAdListener);
}
