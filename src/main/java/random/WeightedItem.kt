package random

import function.Provider

/**
 * A provider with its weight in a random pick ([RandomUtil.pickWeighted]).
 */
class WeightedItem(val weight: Float, val provider: Provider)
