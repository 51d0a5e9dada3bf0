package thumbnail

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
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

    private var requestHeight = true

    /**
     * Without the height the picture is scaled to the requested width and keeps its proportions.
     */
    fun setRequestHeight(value: Boolean) {
        requestHeight = value
    }

    fun loadThumbnail(position: Int, item: LandscapeViewItem, imageView: ImageView) {
        val height = if (requestHeight) requestSize.y.toInt() else 0
        var request = Picasso.get().load(item.photoUrl).resize(requestSize.x.toInt(), height)
        if (placeholder != 0) request = request.placeholder(placeholder)
        request.into(imageView, object : Callback {
            override fun onSuccess() {
                onLoadFinished.dispatch(null)
            }

            override fun onError(e: Exception) {
                onLoadFinished.dispatch(null)
            }
        })
    }
}
