/*
 * Builds a Picasso request for each landscape item from the shared size, placeholder and height
 * settings, then loads it into an ImageView or as a bitmap. Both paths dispatch onLoadFinished
 * with null once the load ends. A listener can therefore count finished loads but cannot tell
 * which load ended or whether it worked. Settings changed between calls apply only to requests
 * made afterwards.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import concurrent.CoroutineSupport
import imageloading.loadBitmapOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Point2
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

/**
 * Loads landscape thumbnails into card images at [requestSize], showing [placeholder] until the
 * picture arrives; [onLoadFinished] fires after each load, failed or not.
 */
class ThumbnailLoader(private val context: Context) {
    val onLoadFinished = Signal<Any?>()

    var placeholder = 0
    var requestSize = Point2(0f, 0f)

    /**
     * The height is requested by default.
     */
    private var requestHeight = true

    /**
     * Without the height the picture is scaled to the requested width and keeps its proportions.
     */
    fun setRequestHeight(value: Boolean) {
        requestHeight = value
    }

    private fun createRequest(item: LandscapeViewItem): RequestCreator {
        // A 0 height makes Picasso scale to the width alone and keep the aspect ratio: a request
        // of 300 by 200 without height turns a 600 by 300 photo into 300 by 150.
        val height = if (requestHeight) requestSize.y.toInt() else 0
        val request = Picasso.get().load(item.photoUrl).resize(requestSize.x.toInt(), height)
        // 0 means no placeholder is set on the request.
        return if (placeholder != 0) request.placeholder(placeholder) else request
    }

    fun loadThumbnail(position: Int, item: LandscapeViewItem, imageView: ImageView) {
        createRequest(item).into(imageView, object : Callback {
            override fun onSuccess() {
                onLoadFinished.dispatch(null)
            }

            // An error dispatches the same null as a success, so listeners see only that a load
            // ended.
            override fun onError(e: Exception) {
                onLoadFinished.dispatch(null)
            }
        })
    }

    /**
     * Loads the thumbnail off the main thread and hands the bitmap, or null when the load fails,
     * to [consumer] on the main thread.
     */
    fun loadBitmap(item: LandscapeViewItem, consumer: (Bitmap?) -> Unit) {
        val request = createRequest(item)
        // Each call makes a new scope on the main dispatcher over CoroutineSupport's base context.
        // The scope is not stored, so the coroutine runs to its end once launched.
        CoroutineScope(CoroutineSupport.baseContext + Dispatchers.Main).launch {
            // The blocking load runs on the IO dispatcher, and withContext resumes on Main, so
            // consumer runs on the main thread.
            consumer(withContext(Dispatchers.IO) { request.loadBitmapOrNull() })
            // The signal fires after consumer returns, also on the main thread.
            onLoadFinished.dispatch(null)
        }
    }
}
