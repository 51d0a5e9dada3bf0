/*
 * Wraps a Google reward item as a RewardResult without adding any members.
 */
package ads.adapter

import ads3.RewardResult
import com.google.android.gms.ads.rewarded.RewardItem

class RewardItemWrapper(private val rewardItem: RewardItem) : RewardResult {

}
