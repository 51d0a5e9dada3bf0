package app.landscape.holder

import android.view.View
import ads.NativeBannerAdController
import app.ui.list.BaseViewHolder

/**
 * Keeps the banner controller for the holder's lifetime; bind() changes no view state.
 */
class BannerViewHolder(itemView: View, private val bannerViewController: NativeBannerAdController) : BaseViewHolder(itemView) {
    fun bind() {
    }

    override fun getItemCount2() = 6
}
