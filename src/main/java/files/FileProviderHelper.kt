/*
 * getUri turns an app file into a content uri under the given authority, which must match a
 * FileProvider the app declares; createShareIntent wraps such a uri for ACTION_SEND with a generic
 * binary type.
 */
package files

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands app files to other apps through the app's FileProvider.
 */
object FileProviderHelper {
    @JvmStatic
    fun getUri(context: Context, file: File, authority: String): Uri =
        FileProvider.getUriForFile(context, authority, file)

    /**
     * A send intent for the file behind [uri]; the receiving app gets read access to it.
     */
    @JvmStatic
    fun createShareIntent(uri: Uri): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/octet-stream"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }
}
