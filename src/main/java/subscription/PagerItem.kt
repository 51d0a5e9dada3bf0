package subscription

/**
 * One page of the feature pager on the purchase screen: an icon index and its texts.
 */
data class PagerItem(val iconId: Int, val title: String?, val description: String?)
