/*
 * Grants a rewarded trial on a landscape: a long trial gets three days with a zero timestamp, and
 * a short one gets one day; the change is then applied.
 */
package yo.lib.mp.model.ad

import app.util.AppUtil
import app.util.nowMillis
import yo.lib.mp.model.landscape.LandscapeInfo

object LandscapeInfoRewardUtil {
    fun updateTrialModeAfterRewardedVideo(landscapeInfo: LandscapeInfo, longTrial: Boolean) {
        landscapeInfo.setRewardedTrial(true)
        if (longTrial) {
            landscapeInfo.setTrialDaysCounter(3)
            landscapeInfo.trialTimestamp = 0L
        } else {
            landscapeInfo.setTrialDaysCounter(1)
            // Backdates the timestamp by 24 h minus 300000 ms, leaving it 5 minutes short of a
            // day; debug builds use 60000 ms, one minute short.
            landscapeInfo.trialTimestamp = nowMillis() - 24 * 60 * 60 * 1000 + (15000 * 20).toLong()
            if (AppUtil.isDebug) {
                landscapeInfo.trialTimestamp = nowMillis() - 24 * 60 * 60 * 1000 + (6000 * 10).toLong()
            }
        }
        landscapeInfo.apply()
    }
}
