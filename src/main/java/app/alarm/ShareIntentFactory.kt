/*
 * Builds an ACTION_SEND intent of type text/plain whose subject is the localized word "Landscape"
 * and whose text is the landscape's id. The intent is returned without a chooser around it.
 */
package app.alarm

import android.content.Context
import android.content.Intent
import i18n.Localizer
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A plain text share of a landscape that is not a local folder: its id, which for landscapes from
 * the server is the landscape's page address.
 */
object ShareIntentFactory {
    @JvmStatic
    fun createShareIntent(context: Context, landscapeInfo: LandscapeInfo): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, Localizer.get("Landscape"))
        intent.putExtra(Intent.EXTRA_TEXT, landscapeInfo.id)
        return intent
    }
}
