/*
 * A list preference that never shows a summary line, whichever constructor built it, because
 * getSummary always returns null.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class CustomListPreference : ListPreference {
    constructor(context: Context) : super(context) {
        summaryProvider = null
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getSummary(): CharSequence? {
        return null
    }
}
