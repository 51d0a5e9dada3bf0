package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class CustomListPreference : ListPreference {
    constructor(context: Context) : super(context) {
        W0(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Returning null leaves the row without a summary line.
     */
    override fun T0(): CharSequence? {
        return null
    }
}
