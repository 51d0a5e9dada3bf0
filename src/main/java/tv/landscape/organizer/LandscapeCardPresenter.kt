/*
 * A Leanback presenter that builds a LandscapeCardView for each card and binds an ItemPosition to
 * it. Binding fills the card. It asks the shared LandscapeCardModel for a thumbnail only when the
 * category shows photos and the item has a non-empty photo URL. Clicks go back to the same model
 * with the item's row index.
 */
package tv.landscape.organizer

import android.text.TextUtils
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import landscapeview.LandscapeCardView

import cardmodel.LandscapeCardModel

class LandscapeCardPresenter(private val holderModel: LandscapeCardModel) : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val context = checkNotNull(parent?.context)
        val view = LandscapeCardView(context)
        return Presenter.ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // The item must be an ItemPosition. A null item fails checkNotNull, and any other type
        // fails the cast.
        val itemPosition = checkNotNull(item) as ItemPosition
        val holder = checkNotNull(viewHolder)
        val view = holder.view as LandscapeCardView
        view.bind(itemPosition)

        val thumbnailPath = itemPosition.getLandscapeItem().photoUrl
        if (itemPosition.getCategoryItem().showPhotos && !TextUtils.isEmpty(thumbnailPath)) {
            holderModel.bindThumbnail(itemPosition.getPosition(), itemPosition.getLandscapeItem(), view.image)
        }

        // The listener is set again on every bind, so a recycled view reports the item it
        // currently shows and not an earlier one.
        holder.view.setOnClickListener {
            holderModel.onItemSelected(
                itemPosition.getPosition(),
                itemPosition.getLandscapeItem(),
            )
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }
}
