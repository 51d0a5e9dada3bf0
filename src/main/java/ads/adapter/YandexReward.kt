/*
 * Wraps a Yandex rewarded-ad Reward as a RewardResult, with no members of its own.
 */
package ads.adapter

import ads3.RewardResult
import com.yandex.mobile.ads.rewarded.Reward

class YandexReward(
    private val reward: Reward,
) : RewardResult
