/*
 * Feeds the organizer RecyclerView a fixed head followed by the landscapes of category. Position 0
 * is the create item, 1 is the random item, and 2 is the banner while bannerController is set. The
 * remaining positions map to category.items, shifted by headCount. The fragment replaces category
 * and random and then calls notifyDataSetChanged itself. Setting bannerController refreshes on its
 * own, because it moves every landscape by one place.
 */
package yo.host.ui.landscape

import android.view.LayoutInflater
import android.view.ViewGroup
import ads.NativeBannerAdController
import androidx.recyclerview.widget.RecyclerView
import app.landscape.holder.BannerViewHolder
import app.landscape.holder.CreateCallback
import app.landscape.holder.CreateViewHolder
import app.landscape.holder.LandscapeItemViewHolder
import app.landscape.holder.RandomCallback
import app.landscape.holder.RandomViewHolder
import app.ui.list.ModelViewHolder
import model.LandscapeCardModel
import yo.app.R
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem

/**
 * The phone organizer's list: the "create landscape" item, the random landscape, a native banner
 * while a banner controller is set, then the landscapes of [category]. The view types are the
 * holders' own numbers (getItemCount2).
 */
class LandscapeOrganizerAdapter(
    private val createCallback: CreateCallback,
    private val randomCallback: RandomCallback,
    private val model: LandscapeCardModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var category = CategoryItem(CATEGORY_OWN)
    var random = CategoryItem(CATEGORY_RANDOM)

    /** Shows the banner row; null leaves it out. */
    var bannerController: NativeBannerAdController? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Number of rows before the first landscape: 2 without a banner, 3 with one.
     */
    private val headCount: Int
        get() = if (bannerController == null) 2 else 3

    override fun getItemCount() = headCount + category.items.size

    /**
     * With a banner and 4 landscapes: 0 create, 1 random, 2 banner, 3 to 6 landscapes. Without a
     * banner, position 2 is not below headCount and is already a landscape.
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 -> TYPE_CREATE
        position == 1 -> TYPE_RANDOM
        position < headCount -> TYPE_BANNER
        else -> TYPE_LANDSCAPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_CREATE -> CreateViewHolder(inflater.inflate(R.layout.b18_create_item, parent, false), createCallback)
            TYPE_RANDOM -> RandomViewHolder(inflater.inflate(R.layout.b18_random_item, parent, false), randomCallback)
            // checkNotNull throws IllegalStateException if a banner row is created while no
            // controller is set.
            TYPE_BANNER -> BannerViewHolder(inflater.inflate(R.layout.b18_banner_item, parent, false), checkNotNull(bannerController))
            else -> LandscapeItemViewHolder(inflater.inflate(R.layout.b18_landscape_item, parent, false), model)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The ModelViewHolder branch, reached after the specific holders, binds the landscape
        // rows. position - headCount indexes category.items, so with a banner position 3 is item
        // 0.
        when (holder) {
            is CreateViewHolder -> holder.bind()
            is RandomViewHolder -> holder.bind(position, random)
            is BannerViewHolder -> holder.bind()
            is ModelViewHolder -> holder.bindModel(position, category, category.items[position - headCount])
        }
    }

    companion object {
        const val CATEGORY_OWN = "own"
        const val CATEGORY_RANDOM = "random"
        /**
         * View type numbers; getItemViewType and onCreateViewHolder rely only on their being
         * distinct.
         */
        const val TYPE_LANDSCAPE = 1
        const val TYPE_RANDOM = 5
        const val TYPE_BANNER = 6
        const val TYPE_CREATE = 7
    }
}
