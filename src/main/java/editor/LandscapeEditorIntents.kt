/*
 * Builds an explicit intent for ValdeRoActivity that carries the landscape uri as its data and
 * copies every entry of extras; nothing is started here.
 */
package editor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import yo.valdero.activity.ValdeRoActivity

/**
 * The intent that opens the landscape at [uri] in the landscape editor; [extras] choose the
 * editor's screen.
 */
object LandscapeEditorIntents {
    @JvmStatic
    fun create(context: Context, uri: Uri, extras: Bundle): Intent {
        val intent = Intent(context, ValdeRoActivity::class.java)
        intent.data = uri
        intent.putExtras(extras)
        return intent
    }
}
