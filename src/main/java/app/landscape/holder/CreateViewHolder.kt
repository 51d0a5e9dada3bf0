/*
 * Shows the tile for creating a landscape from a photo. The constructor sets its translated title,
 * and bind() sends taps on the photo button, the gallery button and the whole item to the
 * callback. It then tells the callback whether the photo area is shown.
 */
package app.landscape.holder

import android.view.View
import android.widget.TextView
import app.ui.list.BaseViewHolder
import holders.BooleanHolder
import java.lang.ref.WeakReference
import yo.app.R
import i18n.Localizer

class CreateViewHolder(itemView: View, private val callback: CreateCallback) : BaseViewHolder(itemView) {
    private var weakRef = WeakReference<Any?>(null)

    init {
        titleView.text = Localizer.translate("Create landscape from your photo")
    }

    fun bind() {
        photoView.setOnClickListener { callback.onCreate() }
        iconView.setOnClickListener { callback.onGallery() }
        itemView.setOnClickListener { callback.onRandom() }
        callback.state.let { applyState(it) }
    }

    fun setWeakRef(ref: WeakReference<Any?>) {
        weakRef = ref
    }

    /**
     * These views are looked up through findViewById on every access and are not cached.
     */
    private val photoView: View
        get() = itemView.findViewById(R.id.photo_button)
    private val iconView: View
        get() = itemView.findViewById(R.id.gallery_button)
    private val titleView: TextView
        get() = itemView.findViewById(R.id.title)

    /**
     * A null state counts as disabled, so the callback gets onPhotoHidden. Only an enabled state
     * hands it the inner_rim view.
     */
    private fun applyState(state: BooleanHolder?) {
        if (state == null || !state.enabled) {
            callback.onPhotoHidden()
            return
        }
        callback.onPhotoVisible(itemView.findViewById(R.id.inner_rim))
    }

    override fun getItemCount2() = 7
}
