/*
 * Reads one attribute through a themed wrapper of the context and returns the value boxed in
 * ResolvedAttribute.
 */
package theme

import android.content.Context
import android.view.ContextThemeWrapper

object ThemeUtils {
    class ResolvedAttribute(val value: Int)

    /**
     * The first of attrs as the theme themeResId gives it over the context, as a colour or an
     * integer; 0 when the theme leaves it unset.
     */
    fun resolveAttributes(context: Context, themeResId: Int, attrs: IntArray): ResolvedAttribute {
        val themed = ContextThemeWrapper(context, themeResId)
        val a = themed.obtainStyledAttributes(attrs)
        /**
         * recycle runs in finally, so the typed array is given back even when getColor throws.
         */
        try {
            // Only index 0 is read, and any further attrs are ignored.
            return ResolvedAttribute(a.getColor(0, 0))
        } finally {
            a.recycle()
        }
    }
}
