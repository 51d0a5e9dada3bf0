/*
 * Shows an ad from the shared native-splash owner in an AlertDialog whose body each subclass
 * builds. openDialog inflates the layout and creates the dialog. If an ad is already loaded it
 * goes into the placeholder; otherwise a load starts, and onAdLoadFinish fills the open dialog
 * when the load succeeds. Dismissing the dialog undoes everything openDialog set up, loads the
 * next ad unless isFinishing is set, and then calls back the fragment and the caller. dispose
 * clears the state without dismissing and sets isFinishing, so later load events and dismissals do
 * not start new loads.
 */
package yo.app.view.ads

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.alarm.MainFragment
import c8.AppInfo
import callback.Callback
import app.util.Logger
import ads3.AdLoadEvent
import i18n.Localizer
import rs.lib.mp.event.EventListener
import report.ErrorReporter
import ads.core.AdProvider
import ads.core.NativeAdItem
import ads.core.NativeAdViewHolder
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativePopupAdController
import yo.lib.mp.model.ad.NativeSplashAdOwner

/**
 * Shows a native ad in a pop-up dialog.
 */
abstract class AndroidNativePopupAdController(
    fragment: MainFragment,
    private val dialogLayoutId: Int,
    val adPlaceholderId: Int,
) : NativePopupAdController() {
    /**
     * A mutable reference to the host fragment, used for inflating views, for its task queue and
     * for the callbacks before and after the popup.
     */
    protected var fragment: MainFragment = fragment

    /**
     * Non-null only while a dialog is open. Both showAd() and the orientation listener check it
     * before acting.
     */
    protected var dialog: AlertDialog? = null
    protected var isFinishing = false
    /**
     * Passed to setCancelable when the dialog is built, so it must be set before openDialog.
     */
    protected var isDialogCancellable = true
    /**
     * Lets doBackPressed dismiss the dialog only when this is true.
     */
    protected var isBackClosing = true

    private var nativeAd: NativeAdItem? = null
    private var nativeAdView: NativeAdViewHolder? = null


    private fun handleOrientationChange() {
        if (!AppInfo.isAvailable()) return
    }

    protected abstract fun doBuildDialog(view: View): AlertDialog.Builder

    /**
     * Does nothing while a load is in progress and requests only when ads may be requested, so
     * repeated calls do not stack loads.
     */
    protected fun loadAd() {
        val ad = YoModel.ad
        val nativeSplashOwner = ad.nativeSplashOwner
        if (nativeSplashOwner.isLoading) return;
        if (ad.canRequestAds) {
            nativeSplashOwner.load();
        }
    }

    override fun openDialog(callback: Callback?) {
        val dialogView = View.inflate(fragment.activity, dialogLayoutId, null)
        val builder = doBuildDialog(dialogView)
        builder.setView(dialogView)
        builder.setCancelable(isDialogCancellable)
        val dialog = builder.create()
        this.dialog = dialog
        val nativeSplashOwner  =  YoModel.ad.nativeSplashOwner as NativeSplashAdOwner
        // Undoes the subscriptions and the view that openDialog and showAd set up. The fragment is
        // notified and the caller's callback runs only after dialog is cleared.
        dialog.setOnDismissListener { dialog1: DialogInterface ->
            dialogView.findViewById<ViewGroup>(adPlaceholderId).removeAllViews()
            destroyNativeAdView()
            nativeSplashOwner.onLoadFinish.remove(onAdLoadFinish)
            if (fragment.getTaskQueue().has(onOrientationChange)) fragment.getTaskQueue().remove(
                onOrientationChange
            )
            // The next ad is loaded for the next opening, unless the app is leaving.
            if (!isFinishing) {
                loadAd()
            }
            fragment.onAfterNativePopupClosed()
            this.dialog = null
            callback?.invoke()
        }
        // Back goes to doBackPressed, and the listener reports every key as handled.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog1: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) doBackPressed()
            true
        })
        if (nativeSplashOwner.isLoaded) {
            // isLoaded implies a non-null ad; checkNotNull throws IllegalStateException if it is
            // null.
            val ad = checkNotNull(nativeSplashOwner.ad)
            nativeAdView = showAd(dialogView.findViewById<ViewGroup>(adPlaceholderId)!!, ad as NativeAdItem)
        } else if (!nativeSplashOwner.isLoading) {
            loadAd()
        }

        // Subscribes in both cases, so a load finishing while the dialog is open can still fill
        // it.
        nativeSplashOwner.onLoadFinish.add(onAdLoadFinish)
        Logger.info("openDialog(), before native-window open")
        fragment.onBeforeNativeWindowOpen()

        dialog.show()
    }

    protected open fun doBackPressed() {
        if (isBackClosing && dialog != null) dialog!!.dismiss()
    }

    protected fun showAd(layout: ViewGroup, nativeAd: NativeAdItem): NativeAdViewHolder {
        // Removing before adding keeps the orientation listener in the task queue at most once
        // across repeated showAd calls.
        if (fragment.getTaskQueue().has(onOrientationChange)) fragment.getTaskQueue().remove(
            onOrientationChange
        )
        fragment.getTaskQueue().add(onOrientationChange)


        val p = YoModel.ad.nativeSplashOwner.adProvider
        val adProvider = p as AdProvider
        val inflater = fragment.layoutInflater
        val adView = adProvider.createNativeAdViewHolder(inflater)
        this.nativeAd = nativeAd
        populateUnifiedNativeAdView(adView, nativeAd)
        // The ad view goes into the placeholder only if it is visible after population, but the
        // holder is returned and stored either way.
        if (adView.view.visibility == View.VISIBLE) {
            layout.removeAllViews()
            layout.addView(adView.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return adView
    }

    /**
     * Used for ads that finish loading after the dialog has opened; it does nothing once the
     * dialog is gone.
     */
    protected fun showAd() {
        val ad = checkNotNull(YoModel.ad.nativeSplashOwner.ad)
        val dialog = this.dialog ?: return
        nativeAdView = showAd(dialog.findViewById<ViewGroup>(adPlaceholderId)!!, ad as NativeAdItem)
    }

    private fun populateUnifiedNativeAdView(holder: NativeAdViewHolder, ad: NativeAdItem) {
        // Template holders bind the ad themselves, so none of the per-field filling below runs for
        // them.
        if (holder.isTemplate) {
            holder.onBindNativeAd(ad)
            return
        }
        var label = ""
        if (holder.advertiserView != null) {
            label = Localizer.localize("Advertising")
            // A result equal to the key means no translation was found, so "Ad" is used. For
            // example, an untranslated label with advertiser "Shop" becomes "Shop Ad".
            if ("Advertising" == label) {
                label = "Ad"
            }
            if (ad.advertiser != null) {
                label = ad.advertiser + " " + label
            }
            val labelView = holder.advertiserView
            labelView?.text = label
        }
        var view: View?
        val headlineView = holder.headlineView
        headlineView.text = ad.headline

        val bodyView = holder.bodyView
        bodyView.text = ad.body

        val callToActionView = holder.callToActionView
        val cta = ad.callToAction
        Logger.info("ctaText=\"$cta\"")
        var ctaText = cta
        // An empty call-to-action falls back to the localized "Open".
        if (ctaText == "") {
            ctaText = Localizer.localize("Open")
        }
        callToActionView.text = ctaText

        val iconView = holder.iconView
        val icon = ad.icon
        if (icon?.drawable == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.setImageDrawable(icon?.drawable)
            iconView.visibility = View.VISIBLE
        }

        val priceView = holder.priceView
        if (ad.price == null) {
            priceView?.visibility = View.GONE
        } else {
            priceView?.visibility = View.VISIBLE
            priceView?.text = ad.price
        }

        val rating = ad.rating
        // A rating of zero is hidden, just like a missing one.
        if (rating == null || rating == 0.0) {
            holder.ratingView.visibility = View.GONE
        } else {
            holder.ratingView.rating = rating.toFloat()
            holder.ratingView.visibility = View.VISIBLE
        }

        if (ad.reviewCount == 0) {
            view = holder.reviewsView
            view?.visibility = View.GONE
        } else {
            val review = holder.reviewsView as TextView?
            review?.text = ad.reviewCount.toString()

            view = holder.reviewsView
            view?.visibility = View.VISIBLE
        }

        if (ad.store == null) {
            view = holder.storeView
            view?.visibility = View.GONE
        } else {
            val store = holder.storeView as TextView?
            store?.text = ad.store

            view = holder.storeView
            view?.visibility = View.VISIBLE
        }

        // Called after every field view has been filled.
        holder.setNativeAd(ad)
    }

    private val onOrientationChange = EventListener<Any?> {
        if (dialog == null) return@EventListener
        handleOrientationChange()
    }

    protected fun destroyNativeAdView() {
        nativeAdView?.destroy()
        nativeAdView = null
    }

    /**
     * Does nothing when no dialog is open. It clears the placeholder and the subscriptions without
     * dismissing, and isFinishing stops later load events and dismissals from loading or showing
     * ads.
     */
    override fun dispose() {
        if (dialog == null) return
        val view = dialog!!.findViewById<ViewGroup>(adPlaceholderId)
        view.removeAllViews()
        val nativeSplashOwner = YoModel.ad.nativeSplashOwner as NativeSplashAdOwner
        nativeSplashOwner.onLoadFinish.remove(onAdLoadFinish)
        if (fragment.getTaskQueue().has(onOrientationChange)) fragment.getTaskQueue().remove(
            onOrientationChange
        )
        isFinishing = true
        dialog = null
    }

    private val onAdLoadFinish = EventListener { event: AdLoadEvent? ->
        ErrorReporter.report("NativeScreenOwner, onAdLoadFinish()");
        // Load results that arrive after dispose are ignored.
        if (isFinishing) return@EventListener
        // -1 marks a load without error; the loaded ad goes into the open dialog.
        if (event?.errorCode != -1) {
            return@EventListener
        }
        showAd()
    }
}
