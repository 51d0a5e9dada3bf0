/*
 * Builds a gallery pick intent over the shared image collection, with its type narrowed to images,
 * for the caller to start for a result.
 */
package photo

import android.content.Intent
import android.provider.MediaStore

/**
 * The intent that lets the user pick a photo from the gallery; the result's data is the photo's uri.
 */
object PhotoPickerIntents {
    @JvmStatic
    fun create(): Intent {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        return intent
    }
}
