package admob

/**
 * The rewarded video owner of the AdMob-based free edition, for the given ad unit.
 */
class RewardedVideoOwner(id: String) : yo.lib.mp.model.ad.RewardedVideoOwner(id)
