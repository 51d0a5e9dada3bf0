/*
 * Wraps a single MyTargetView. setAdUnitId and setBannerSize configure the view, load applies the
 * request's consent flag and starts loading, and myTarget callbacks reach the app's
 * AdEventListener through BannerEventForwarder. pause and resume do nothing, and visibility is
 * tracked in a field so that repeated sets are skipped.
 */
package ads.adapter

import ads.core.BannerAdBase
import ads3.AdEventListener
import ads3.AdHolder
import ads3.BannerSize
import android.content.Context
import android.view.View
import com.my.target.ads.MyTargetView
import com.my.target.common.MyTargetPrivacy
import com.my.target.common.models.IAdLoadingError

/**
 * Adapts one myTarget MyTargetView, created with the adapter and reused for its whole life, to
 * BannerAdBase. The unit id is the myTarget slot id as a number.
 */
internal class MyTargetBannerAdapter(
    context: Context,
) : BannerAdBase("myTarget") {

    private val bannerView = MyTargetView(context)
    private var visible = true

    override fun setAdUnitId(value: String) {
        // Throws NumberFormatException for an id that is not a decimal number, so a raw AdMob unit
        // id cannot be passed here.
        bannerView.setSlotId(value.toInt())
    }

    /**
     * The holder must wrap a MyTargetAdRequest; a request of another network throws
     * ClassCastException here.
     */
    override fun load(request: AdHolder) {
        val myTargetRequest = request.getAd() as MyTargetAdRequest
        // setUserConsent is a static SDK call, so the flag set here also holds for any other
        // myTarget ad loaded after it.
        MyTargetPrivacy.setUserConsent(myTargetRequest.personalized)
        bannerView.load()
    }

    override fun setListener(listener: AdEventListener?) {
        // Each call wraps the listener in a new forwarder; null clears the view's listener.
        bannerView.setListener(listener?.let { BannerEventForwarder(it) })
    }

    /**
     * Null keeps the view's current size; otherwise the size must wrap a myTarget AdSize.
     */
    override fun setBannerSize(size: BannerSize?) {
        if (size == null) return
        // A size from another network fails this cast with ClassCastException.
        bannerView.setAdSize(size.getAdSize() as MyTargetView.AdSize)
    }

    override fun setId(id: Int) {
        bannerView.id = id
    }

    override fun destroy() {
        bannerView.destroy()
    }

    override val view: View get() = bannerView

    override fun pause() {
    }

    override fun resume() {
    }

    override var isVisible: Boolean
        get() = visible
        set(visible) {
            // Skips repeated sets, so the view's visibility is touched only on a real change.
            if (this.visible == visible) return
            this.visible = visible
            // INVISIBLE keeps the banner's layout space, so hiding it does not shift the views
            // around it.
            bannerView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

    /**
     * Translates myTarget banner callbacks to AdEventListener; a shown banner is reported opened
     * and as an impression.
     */
    private class BannerEventForwarder(
        private val delegate: AdEventListener,
    ) : MyTargetView.MyTargetViewListener {
        override fun onLoad(view: MyTargetView) {
            delegate.onAdLoaded()
        }

        override fun onNoAd(error: IAdLoadingError, view: MyTargetView) {
            // The SDK error's code and message are passed on unchanged.
            delegate.onAdFailedToLoad(error.code, error.message)
        }

        override fun onShow(view: MyTargetView) {
            // Both events come from the single show callback, with opened reported first.
            delegate.onAdOpened()
            delegate.onAdImpression()
        }

        override fun onClick(view: MyTargetView) {
            delegate.onAdClicked()
        }
    }
}
