/*
 * Wraps Picasso's blocking get() so that an I/O failure becomes null instead of an exception.
 * Other exceptions still reach the caller.
 */
package imageloading

import android.graphics.Bitmap
import com.squareup.picasso.RequestCreator
import java.io.IOException

/**
 * Loads the request's bitmap on the calling thread (never the main thread); a failed load gives
 * null.
 */
fun RequestCreator.loadBitmapOrNull(): Bitmap? {
    return try {
        get()
    } catch (e: IOException) {
        null
    }
}
