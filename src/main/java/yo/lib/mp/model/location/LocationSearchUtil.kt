/*
 * Minimum location search length: 1 when TextUtil allows short search, otherwise 2.
 */
package yo.lib.mp.model.location

import text.TextUtil

object LocationSearchUtil {
    private const val MIN_SEARCH_LENGTH = 2

    fun getMinSearchLength(text: String): Int {
        return if (TextUtil.allowsShortSearch(text)) 1 else MIN_SEARCH_LENGTH
    }
}
