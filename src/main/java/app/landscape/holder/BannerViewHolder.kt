package app.landscape.holder

import android.view.View
import ads.NativeBannerAdController
import app.ui.list.BaseViewHolder
import yo.lib.mp.model.YoAdvertising

/**
 * Keeps the banner controller for the holder's lifetime; bind() puts the native ad, or the "Remove
 * ads" placeholder until it loads, into the item.
 */
class BannerViewHolder(itemView: View, private val bannerViewController: NativeBannerAdController) : BaseViewHolder(itemView) {
    fun bind() {
        bannerViewController.bindView(YoAdvertising.ADMOB_EXIT_NATIVE_ID, itemView)
    }

    override fun getItemCount2() = 6
}
