/*
 * Binds one landscape tile of a category list to a LandscapeItem and sends taps on it to the
 * LandscapeCardModel. Child views are found once, at construction. bindModel() lets the model
 * prepare the item, picks the photo source, hides every indicator and turns them back on from the
 * item's flags, then sets the title, selection and footer and attaches new click handlers. The
 * holder is reused for other items, so each bind resets any state a previous item left behind. The
 * overlay drawable comes from setPlaceholder and is only applied on the next bindModel() call.
 */
package app.landscape.holder

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.list.ModelViewHolder
import app.ui.view.setVisibleOrGone
import app.util.formatCompact
import c8.AppInfo
import com.squareup.picasso.Picasso
import commonui.DimenIds
import model.LandscapeCardModel
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem as LandscapeItem
import yo.app.R

class LandscapeItemViewHolder(itemView: View, private val model: LandscapeCardModel) : ModelViewHolder(itemView) {
    private val titleContainer: View = itemView.findViewById(R.id.title_container)
    private val titleView: TextView = titleContainer.findViewById(R.id.title)
    private val titleIcon: ImageView = titleContainer.findViewById(R.id.icon)
    private val checkIcon: ImageView = itemView.findViewById(R.id.check)
    private val photoView: ImageView = itemView.findViewById(R.id.photo)
    private val overlayIcon: ImageView = itemView.findViewById(R.id.overlay_icon)
    private val favoriteIcon: ImageView = itemView.findViewById(R.id.favorite)
    private val pinIcon: ImageView = itemView.findViewById(R.id.pin)
    private val badgeContainer: ViewGroup = itemView.findViewById(R.id.badge)
    private val infoContainer: View = itemView.findViewById(R.id.landscape_info)
    private val footerContainer: View = itemView.findViewById(R.id.footer)
    private val priceContainer: View = itemView.findViewById(R.id.price_holder)
    private val propertiesView: View = itemView.findViewById(R.id.properties)
    private val priceView: TextView = priceContainer.findViewById(R.id.title)
    /**
     * Set through setPlaceholder. It is shown in overlayIcon for unpinned items that have a
     * preview, and null leaves that overlay empty.
     */
    private var placeholder: Drawable? = null

    override fun bindModel(position: Int, categoryViewItem: CategoryItem, item: LandscapeItem) {
        model.prepare(item)
        propertiesView.setVisibleOrGone(item.selected)
        // The model loads the photo only when the category shows photos and the item has a
        // non-empty URL.
        if (categoryViewItem.showPhotos && !item.photoUrl.isNullOrEmpty())
            model.loadPhoto(position, item, photoView)
        else
            Picasso.get().load("file:///sdcard/nofileatall.jpg").placeholder(R.drawable.landscape_preview_error).into(photoView)
        // Every indicator starts hidden so flags from the previously bound item cannot leak
        // through. The branches below only turn on what applies.
        checkIcon.setVisibleOrGone(false)
        titleIcon.setVisibleOrGone(false)
        overlayIcon.setVisibleOrGone(false)
        favoriteIcon.setVisibleOrGone(false)
        pinIcon.setVisibleOrGone(false)
        // With a preview, the overlay shows unless the item is pinned, the favorite icon shows for
        // favorite and unpinned, and the pin shows for favorite and pinned. Without a preview,
        // favorite alone shows the pin, pro alone shows the overlay, and favorite with pro shows
        // the favorite icon.
        if (item.hasPreview) {
            val isFavorite = item.isFavorite
            val isPinned = item.isPinned
            overlayIcon.visibility = if (isPinned) View.GONE else View.VISIBLE
            if (!isPinned) {
                overlayIcon.setImageDrawable(placeholder)
            }

            favoriteIcon.setVisibleOrGone(isFavorite && !isPinned)
            pinIcon.setVisibleOrGone(isFavorite && isPinned)
        } else {
            val isFavorite = item.isFavorite
            val isPro = item.isPro
            pinIcon.setVisibleOrGone(isFavorite && !isPro)
            overlayIcon.setVisibleOrGone(!isFavorite && isPro)
            favoriteIcon.setVisibleOrGone(isFavorite && isPro)
        }
        // Pro items never get a title bar, even when titled. The first branch below runs for
        // untitled or pro items, and there a default item trades every other indicator for the
        // check mark.
        val titled = item.isTitled && !item.isPro
        titleContainer.setVisibleOrGone(titled)
        if (!titled || item.isPro) {
            if (item.isDefault) {
                pinIcon.setVisibleOrGone(false)
                favoriteIcon.setVisibleOrGone(false)
                overlayIcon.setVisibleOrGone(false)
                checkIcon.setVisibleOrGone(item.isDefault)
            }
        } else {
            val title = item.title
            titleView.visibility = if (!TextUtils.isEmpty(title)) View.VISIBLE else View.GONE
            titleView.text = title
            // Default items show titleIcon and get no left padding on the title. All other items
            // get landscape_tile_h_padding on the left.
            val defaultSize = itemView.context.resources.getDimensionPixelSize(DimenIds.landscape_tile_h_padding)
            val isDefault = item.isDefault
            val padding = if (isDefault) 0 else defaultSize
            titleIcon.setVisibleOrGone(isDefault)
            titleView.setPadding(padding, titleView.paddingTop, titleView.paddingRight, titleView.paddingBottom)
        }
        // Handlers are cleared before the selection is applied, so the requestFocus below reaches
        // no focus listener from an earlier binding. The focus listener is not set again.
        itemView.setOnLongClickListener(null)
        itemView.onFocusChangeListener = null
        itemView.setOnClickListener(null)
        itemView.isSelected = item.selected
        // On TV, the selected tile also takes focus.
        if (AppInfo.AppVersion.isTv() && item.selected) {
            itemView.isSelected = true
            itemView.requestFocus()
        }
        itemView.isActivated = item.activated
        // layoutPosition is read when the tap happens, not at bind time, so the handlers report
        // the current row after items shift.
        itemView.setOnLongClickListener { model.onLongClick(layoutPosition, item) }
        itemView.setOnClickListener { model.onClick(layoutPosition, item) }
        photoView.clipToOutline = true
        // The badge shows when either part is shown. For example, a recent item that is not shared
        // shows the badge and the info, but not the footer.
        val showFooter = item.isRecent || item.isShared
        badgeContainer.setVisibleOrGone(showFooter)
        infoContainer.setVisibleOrGone(item.isRecent)
        footerContainer.setVisibleOrGone(item.isShared)
        priceContainer.setVisibleOrGone(item.price != null)
        // The price text is only written when a price exists. Otherwise the old text stays, but
        // its container is hidden.
        item.price?.let { priceView.text = formatCompact(it.toLong()) }
    }

    fun setPlaceholder(placeholder: Drawable?) {
        this.placeholder = placeholder
    }
}
