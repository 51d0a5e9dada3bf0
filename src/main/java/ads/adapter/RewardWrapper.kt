/*
 * Carries an AdInfo reward as a RewardResult; the value is kept private and no members are added.
 */
package ads.adapter

import ads2.AdInfo
import ads3.RewardResult

class RewardWrapper(private val reward: AdInfo) : RewardResult {

}
