/*
 * Builds an image capture intent that writes to the given uri and grants the camera app read and
 * write access to it; returns null unless some installed app can handle it.
 */
package camera

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import i6.IntentUtils

object CameraIntents {
    /**
     * A camera capture writing to the uri; null when no camera app is installed.
     */
    @JvmStatic
    fun create(activity: Activity, uri: Uri): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (!IntentUtils.canResolve(activity, intent)) return null
        return intent
    }
}
