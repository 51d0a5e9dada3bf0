/*
 * Holds the outcome code of an ad request; wasAdWatched() is true only for REWARDED_WATCHED and
 * INTERSTITIAL_WATCHED.
 */
package yo.lib.mp.model.ad

class RewardedVideoResult(val id: Int) {
    fun wasAdWatched(): Boolean {
        return this.id == REWARDED_WATCHED || this.id == INTERSTITIAL_WATCHED
    }

    companion object {
        const val REWARDED_WATCHED = 1
        const val REWARDED_SKIPPED = 2
        const val INTERSTITIAL_WATCHED = 3
        const val TIMER_ELAPSED = 4
        const val SKIPPED = 5
        const val CANCELLED = 6
    }
}
