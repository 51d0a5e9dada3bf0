package ads3;

/**
 * The reward a rewarded ad grants, wrapped by each ad network's adapter.
 */
public interface RewardResult {
}
