/*
 * Holds a single immutable label; outside code can only get one through createDefault, which sets
 * it to "default".
 */
package ads2;

/**
 * Passed to {@link RewardedAd2.Listener#onLoaded(AdInfo, RewardedAd2)}.
 */
public class AdInfo {

    public final String label;

    private AdInfo(String label) {
        this.label = label;
    }

    public static AdInfo createDefault() {
        return new AdInfo("default");
    }
}
