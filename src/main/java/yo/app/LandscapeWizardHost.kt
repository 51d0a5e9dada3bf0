/*
 * Implements the landscape wizard's host calls on Android by sending each request to the hosting
 * fragment, which is a MainFragment or, on TV, a TvFragment, or to platform services such as
 * WallpaperManager and email intents. Photo picking launches an activity through the main
 * fragment's result controller under a request code, then loads the returned Uri's bytes and
 * resizes them in a CompositeTask before the ImageData goes to the caller's callback. The sale
 * dialog, the landscape organizer and the cutout editor are built here, and the organizer's result
 * ends by starting landscape storage when it is needed. Most methods cast the host fragment to one
 * concrete type, so the caller must choose methods that match the host in use.
 */
package yo.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import app.alarm.MainFragment
import app.alarm.OverflowMenuCommand

import core.DeviceProfile

import com.squareup.picasso.Picasso

import eh.AppIcons

import util.ArrayUtils

import ha.AndroidShareHelper
import ha.AndroidWebDialog

import he.LandscapeWizardBase
import he.LandscapeWizardBase.PhotoSource

import bundles.BundleConverter
import i6.IntentUtils

import ie.ImageStorage
import ie.ShareHelper
import ie.WebDialog

import jh.ImageResizeTask

import ui.ActivityResultController

import app.util.compat.AndroidWindow

import m9.CutoutFragment
import yo.lib.mp.window.edit.SkyCutoutViewModel as CutoutViewModel

import me.AndroidImageStorage

import subscription.ActivityLauncher

import camera.CameraIntents
import camera.CameraUris

import oe.BytesImageSource
import photo.PhotoPickerIntents

import app.util.Logger
import app.util.RuntimeFlags

import i18n.Localizer as I18n

import rs.lib.mp.event.EventListener
import rs.lib.mp.task.ByteArrayTask
import rs.lib.mp.task.CompositeTask

import image.ImageData

import evribex.GeoBindingDialog

import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.storage.UrlContent
import yo.lib.mp.model.storage.YoStorage
import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult
import yo.tv.TvFragment

import zb.StorageAccess

/**
 * Keeps the given window so that every call can reach its fragment and the actions it exposes.
 */
class LandscapeWizardHost(awin: AndroidWindow) : LandscapeWizardBase(awin) {
    private val window: AndroidWindow = awin

    /**
     * Read again on each call, never cached, so the methods always use the window's current
     * fragment.
     */
    private fun hostFragment(): Fragment = window.fragment

    /**
     * A modified landscape needs landscape storage. It is started only when storage access is
     * granted and it is not already running, so repeated results never start it twice.
     */
    private fun onLandscapeResult(result: LandscapeOrganizerResult) {
        if (result.isLandscapeModified) {
            if (StorageAccess.isGranted() && !YoStorage.landscapeStorage.isInitialized) {
                window.initLandscapeStorage()
            }
        }
    }

    /**
     * requireContext throws if the fragment is not attached, so this property may only be read
     * while the host is attached.
     */
    val context: Context
        get() = hostFragment().requireContext()

    val activity: Activity
        get() = hostFragment().requireActivity()

    /**
     * Throws ClassCastException when the host is a TvFragment, so callers of this helper work on
     * phones and tablets only.
     */
    private fun getMainFragment(): MainFragment {
        return (hostFragment() as MainFragment)
    }

    /**
     * Reads the Uri's bytes and then resizes them. The callback gets whatever photo holds when the
     * composite task finishes, which is null if loading gave no bytes or resizing gave none.
     */
    private fun loadPhotoFromUri(uri: Uri, callback: (ImageData?) -> Unit) {
        var photo: ImageData? = null
        val taskList = CompositeTask()
        val loadTask = UriPhotoLoadTask(uri)
        // The resize task is added only from inside the load task's finish handler, because it
        // needs the loaded bytes.
        loadTask.onFinishSignal.add {
            // If there are no bytes, no resize task is added and photo stays null.
            if (loadTask.bytes == null) return@add
            Logger.log("MelvaDex.Wizard", "picked photo bytes loaded")
            val bytes = checkNotNull(loadTask.bytes)
            // The value 1920 is passed to the resize task as it stands.
            val resizeTask = ImageResizeTask(BytesImageSource(bytes), 1920)
            resizeTask.onFinishSignal.add {
                Logger.log("MelvaDex.Wizard", "prepared photo for inference")
                val resized = resizeTask.bytes
                photo = if (resized != null) ImageData(resized) else null
            }
            taskList.add(resizeTask)
        }
        taskList.add(loadTask)
        // Registered before start, so the callback fires once, after the composite's tasks have
        // finished.
        taskList.onFinishSignal.add { callback(photo) }
        taskList.start()
    }

    override fun showMessage(title: String, message: String) {
        (hostFragment() as MainFragment).messageController.show(title, message)
    }

    /**
     * Checks the type first, so a host that is neither fragment type is silently ignored.
     */
    override fun closeOverlay() {
        if (hostFragment() is MainFragment) {
            (hostFragment() as MainFragment).overlayController.close()
        } else if (hostFragment() is TvFragment) {
            (hostFragment() as TvFragment).closeOverlay()
        }
    }

    /**
     * Android's value 2 means SCREEN_ORIENTATION_USER, which hands rotation back to the user's
     * setting.
     */
    override fun unlockOrientation() {
        activity.requestedOrientation = 2
    }

    /**
     * Uses the same guard as onLandscapeResult: storage access must be granted and storage not yet
     * set up.
     */
    override fun initLandscapeStorageIfNeeded() {
        if (StorageAccess.isGranted() && !YoStorage.landscapeStorage.isInitialized) {
            window.initLandscapeStorage()
        }
    }

    override fun createImageStorage(): ImageStorage = AndroidImageStorage(hostFragment().requireContext())

    override fun openLandscape(landscapeId: String, callback: () -> Unit) {
        (hostFragment() as MainFragment).openLandscape(landscapeId, callback)
    }

    /**
     * Returns false when the store is the one checked first. Otherwise it finds out whether a
     * live-wallpaper picker can be opened, then lets the WallpaperManager limits overrule that.
     */
    override fun canSetLiveWallpaper(): Boolean {
        if (YoModel.store === Store.AMAZON) {
            return false
        }
        var result = false
        var isWally = false
        val wallpaperManager = WallpaperManager.getInstance(hostFragment().activity)
        val componentName = ComponentName(activity.packageName, "yo.wallpaper.Wallpaper")
        val intent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName)
        // Tries the intent that opens this app's wallpaper service directly first. Only if that
        // fails does it try the general live-wallpaper chooser.
        if (IntentUtils.canResolve(hostFragment().requireActivity(), intent)) {
            isWally = true
        } else {
            val iChooser = Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
            if (IntentUtils.canResolve(hostFragment().requireActivity(), iChooser)) {
                isWally = true
            }
        }
        // From API 30 up the answer is true whatever the intents gave. For example, on API 31 with
        // neither intent resolvable, isWally still becomes true.
        if (Build.VERSION.SDK_INT >= 30) {
            isWally = true
        }
        try {
            // A policy that forbids setting the wallpaper (API 24 and up) turns the answer back to
            // false, even after the API 30 rule.
            if (Build.VERSION.SDK_INT >= 24 && !wallpaperManager.isSetWallpaperAllowed) {
                isWally = false
            }
            // An unsupported wallpaper returns false at once, so result is never assigned.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!wallpaperManager.isWallpaperSupported) {
                    return false
                }
            }
            // Any exception thrown before this point leaves result false, so a failure reads as
            // "cannot set".
            result = isWally
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Only internal or test builds open feedback in the main fragment; all other builds use the
     * base behaviour.
     */
    override fun openFeedback() {
        if (RuntimeFlags.internalMode || RuntimeFlags.testMode) {
            (hostFragment() as MainFragment).openFeedback()
        } else {
            super.openFeedback()
        }
    }

    /**
     * Android's value 1 means SCREEN_ORIENTATION_PORTRAIT.
     */
    override fun lockPortraitOrientation() {
        activity.requestedOrientation = 1
    }

    override fun createShareHelper(): ShareHelper = AndroidShareHelper(hostFragment().requireContext())

    /**
     * Asks before changing the home location. "No" does nothing, and only "Yes" changes the
     * location manager.
     */
    override fun confirmHomeLocation(locationId: String) {
        val locationInfo = LocationInfoCollection.get(locationId)
        val builder = AlertDialog.Builder(hostFragment().requireContext())
        val title = I18n.format("Are you sure to set {0} as home?", locationInfo.formatTitle())
        builder.setMessage(I18n.translate("\"Home\" is opened on app launch"))
        builder.setTitle(title)
        builder.setNegativeButton(I18n.translate("No")) { _, _ -> }
        // A fixed home replaces geolocation, so geolocation is switched off. apply() is called
        // last so both changes are committed together.
        builder.setPositiveButton(I18n.translate("Yes")) { _, _ ->
            val locationManager = YoModel.locationManager
            locationManager.fixedHomeId = locationId
            locationManager.isGeoLocationOn = false
            locationManager.apply()
        }
        val alert = builder.create()
        // Focus is moved after the dialog is shown because the button only exists then. Yes starts
        // out focused.
        alert.setOnShowListener {
            val button: Button = alert.getButton(DialogInterface.BUTTON_POSITIVE)
            button.isFocusable = true
            button.isFocusableInTouchMode = true
            button.requestFocus()
        }
        alert.show()
    }

    /**
     * Like openFeedback, but the caller learns whether feedback was handled here; false means the
     * caller must use its own path.
     */
    override fun tryOpenFeedback(): Boolean {
        if (!RuntimeFlags.internalMode && !RuntimeFlags.testMode) {
            return false
        }
        (hostFragment() as MainFragment).openFeedback()
        return true
    }

    override fun openLocationSearch() {
        getMainFragment().openLocationSearch()
    }

    override fun openOverflowMenu() {
        val controller = (hostFragment() as MainFragment).overflowMenuController
        OverflowMenuCommand(controller).run()
    }

    /**
     * The id is read when the dialog is dismissed, so onFinish gets the selection at that moment,
     * or null if the view model holds none.
     */
    override fun showGeoLandscapeBindingDialog(viewModel: GeoLandscapeBindingDialogViewModel, onFinish: (String?) -> Unit) {
        val dialog = GeoBindingDialog(viewModel, activity).createDialog()
        dialog.setOnDismissListener { onFinish(viewModel.selectedId.value) }
        dialog.show()
    }

    /**
     * Returns without acting while the controller is busy, so a second open cannot stack on the
     * first.
     */
    override fun openLandscapeOrganizer(landscapeId: String?, params: Map<String, Any?>?, callback: ((LandscapeOrganizerResult) -> Unit)?) {
        if (controller.isBusy()) return
        // The TV path passes only the landscape id; params and callback are not used, so no result
        // comes back.
        if (DeviceProfile.isTv) {
            (hostFragment() as TvFragment).openLandscapeOrganizer(landscapeId)
        } else {
            // The params map becomes a Bundle. ResultHandler calls the caller's callback first and
            // then the host's storage check.
            val bundle = BundleConverter.toBundle(params)
            (hostFragment() as MainFragment).landscapeOrganizerController.openLandscapeOrganizer(
                bundle,
                ResultHandler(callback, this)
            )
        }
    }

    override fun openSettings() {
        window.openSettings()
    }

    override fun openHelp() {
        getMainFragment().openHelp()
    }

    override fun openNotificationSettings() {
        getMainFragment().notificationSettingsController.open()
    }

    override fun openAbout() {
        getMainFragment().openAbout()
    }

    /**
     * Subscription licensing opens the subscription screen directly. Other licensing shows the
     * sale dialog.
     */
    override fun openPurchase() {
        if (YoModel.licenseManager.isSubscriptionPowered) {
            val context = getMainFragment().requireContext()
            ActivityLauncher.launchSubscription(context, true)
        } else {
            showSaleDialog()
        }
    }

    override fun openTvMenu() {
        (hostFragment() as TvFragment).menuController.open()
    }

    /**
     * After refreshing the menu, a discount-sale feature is marked as seen once, but only for free
     * users in sale mode. wasShown is true only when featureId is non-null and was already seen.
     */
    override fun refreshOverflowMenu() {
        (hostFragment() as MainFragment).overflowMenuController.refresh()
        val licenseManager = YoModel.licenseManager
        val featureId: String? = licenseManager.discountSaleFeatureId
        val wasShown = featureId?.let { GeneralOptions.wasFeatureSeen(it) } == true
        if (YoModel.isFree && licenseManager.isSaleMode && !wasShown) {
            if (featureId != null) {
                GeneralOptions.markFeatureSeen(featureId)
            }
        }
    }

    /**
     * The CutoutFragment replaces the edit container on the back stack. Its view model is filled
     * in only after attach, by CutoutFragmentOpener, and CutoutCloseCallback later pops that
     * back-stack entry.
     */
    override fun openCutoutEditor(landscapeId: String, photo: ImageData, extraPhoto: ImageData?, callback: (Any?, Any?) -> Unit) {
        val transaction = hostFragment().childFragmentManager.beginTransaction()
        val fragment = CutoutFragment()
        // The listener is added before commit so that it is in place when the fragment attaches.
        fragment.onAttached.add(CutoutFragmentOpener(fragment, landscapeId, photo, extraPhoto, callback, this))
        transaction.replace(R.id.landscape_edit_fragment, fragment).addToBackStack(null).commit()
    }

    override fun openWhatsNew() {
        getMainFragment().openWhatsNew()
    }

    override fun createWebDialog(title: String?, html: String?, height: Int): WebDialog =
            AndroidWebDialog(hostFragment(), title, html, height)

    /**
     * Sources other than Gallery, Documents or Uri do nothing, and the callback is never called.
     * The format argument is not used here.
     */
    override fun pickImage(source: PhotoSource, format: ImageData.Format, callback: (ImageData?) -> Unit) {
        Logger.log("MelvaDex.Wizard", "pickImageFrom: $source")
        if (source == PhotoSource.Gallery) {
            pickPhotoFromGalleryInternal(callback)
        } else if (source == PhotoSource.Documents) {
            pickPhotoFromDocumentsInternal(callback)
        } else if (source is PhotoSource.Uri) {
            // A Uri source skips any activity and goes straight to loading and resizing.
            val uri = Uri.parse(source.url)
            loadPhotoFromUri(uri, callback)
        }
    }

    /**
     * Returns true once the chooser starts. If no activity can handle it, the user sees a toast
     * and the method returns false.
     */
    override fun sendEmail(email: String, subject: String, text: String): Boolean {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.type = "message/rfc822"
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        return try {
            hostFragment().startActivity(Intent.createChooser(intent, "Send mail..."))
            true
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Only a checked "Remind Me Later" box schedules the next sale offer; an unchecked box leaves
     * the schedule as set when the dialog opened.
     */
    private fun scheduleSaleOffer(checked: Boolean) {
        if (checked) {
            GeneralOptions.scheduleNextLaunchOffer("sale", 2)
        }
    }

    private fun launchPurchase() {
        val xContext = getMainFragment().requireActivity()
        ActivityLauncher.openPurchase(xContext, 0, 23)
    }

    /**
     * Builds the sale dialog from a layout. Both the button and the image start the purchase and
     * dismiss the dialog. It also tells the main fragment when the dialog is shown and when it is
     * dismissed.
     */
    private fun showSaleDialog() {
        // The offer schedule is reset each time the dialog opens. It is rescheduled only if the
        // user leaves with the reminder box checked.
        GeneralOptions.setNextOfferLaunchCount("sale", -1L)
        val inflater = LayoutInflater.from(hostFragment().activity)
        val saleDialogLayout = inflater.inflate(R.layout.sale_dialog_layout, null)

        // The same percent appears in the sale text and in the image address, so both always
        // agree.
        val discountPercent = YoModel.licenseManager.discountPercent
        val product = "YoWindow"
        val nameTextView: TextView = saleDialogLayout.findViewById(R.id.name)
        nameTextView.text = product + " - " + I18n.translate("Full Version")

        val saleTextView: TextView = saleDialogLayout.findViewById(R.id.sale)
        saleTextView.text = I18n.format("Sale! {0}% off", "" + discountPercent)

        val summaryTextView: TextView = saleDialogLayout.findViewById(R.id.summary)
        // trimIndent strips the shared indent and the blank first and last lines. The two-line
        // text is kept unless a translation lookup below succeeds.
        var text = """
            ${I18n.translate("No ads, no limitations, all landscapes available")}
            - ${I18n.translate("Forecast in notification area")}
            """
        text = text.trimIndent()
        // When the lookup finds a translation for the forecast line, the summary becomes a
        // three-item list instead.
        if (I18n.find("Forecast in notification area") != null) {
            text = """
                - ${I18n.translate("No advertising")}
                - ${I18n.translate("All landscapes available")}
                - ${I18n.translate("Forecast in notification area")}
                """
            text = text.trimIndent()
        }
        summaryTextView.text = text
        // The reminder box starts checked, so closing the dialog without touching it schedules the
        // next offer.
        val checkBox: CheckBox = saleDialogLayout.findViewById(R.id.alert_checkbox)
        checkBox.visibility = View.VISIBLE
        checkBox.isChecked = true
        checkBox.text = I18n.translate("Remind Me Later")
        val alertDialogBuilder = AppCompatAlertDialog.Builder(context)
        alertDialogBuilder.setView(saleDialogLayout)
        alertDialogBuilder.setCancelable(true)
        val alert: Dialog = alertDialogBuilder.create()
        val addButton: Button = saleDialogLayout.findViewById(R.id.add_button)
        addButton.text = I18n.translate("Get Full Version")
        addButton.setOnClickListener {
            launchPurchase()
            alert.dismiss()
        }
        val imageView: ImageView = saleDialogLayout.findViewById(R.id.image)
        imageView.setOnClickListener {
            launchPurchase()
            alert.dismiss()
        }
        // The image address is built from the root domain, the discount percent and a language
        // code. For example, 30 percent with language "uk" ends in sale30/ru.png.
        var url = "http://" + YoModel.rootDomain + "/img/forever/sale"
        url += "" + discountPercent
        var language: String = I18n.languageOf(I18n.getLocale())
        // "uk" is mapped to "ru" before the check below, so it uses the "ru" image.
        if ("uk" == language) language = "ru"
        val languages = "en,ru,cs,de,es,fr,it,ja,kr,pl,pt,tr".split(",").toTypedArray()
        // A language missing from the list, such as "zh", falls back to "en".
        if (!ArrayUtils.contains(languages, language)) {
            language = "en"
        }
        url = "$url/$language.png"
        Picasso.get().load(url).fit().placeholder(AppIcons.placeholder).into(imageView)
        alert.setCanceledOnTouchOutside(true)
        // Cancel (back key or touch outside) and dismiss both run the reminder check.
        alert.setOnCancelListener {
            scheduleSaleOffer(checkBox.isChecked)
        }
        val mainFragment = hostFragment() as MainFragment
        // mainFragment is captured once, so this listener can call onDialogDismissed even if the
        // window's fragment has changed by then.
        alert.setOnDismissListener {
            scheduleSaleOffer(checkBox.isChecked)
            mainFragment.onDialogDismissed()
        }
        // Called before show so that it pairs with onDialogDismissed in the dismiss listener.
        mainFragment.onDialogShown()
        alert.show()
    }

    /**
     * The listener is set under request code 24 before the launch, which uses the same code, so
     * the result reaches this callback.
     */
    private fun pickPhotoFromGalleryInternal(callback: (ImageData?) -> Unit) {
        val intent = PhotoPickerIntents.create()
        val mainFragment = hostFragment() as MainFragment
        val controller = mainFragment.activityResultController
        controller.setListener(24, object : EventListener<ActivityResultController.Result> {
            override fun onEvent(value: ActivityResultController.Result) {
                // A missing Uri, for example when the picker is cancelled, sends null to the
                // callback.
                val uri = value?.intent?.data
                if (uri != null) {
                    Logger.log("MelvaDex.Wizard", "picked photo $uri")
                    loadPhotoFromUri(uri, callback)
                    return
                }
                callback(null)
            }
        })
        controller.startActivityForResult(24, hostFragment(), intent)
    }

    /**
     * A Documents source builds an output Uri and a camera intent. If either is null, the callback
     * gets null at once and nothing is launched.
     */
    private fun pickPhotoFromDocumentsInternal(callback: (ImageData?) -> Unit) {
        val uri: Uri? = CameraUris.createOutputUri(hostFragment().requireContext())
        if (uri == null) {
            callback(null)
            return
        }
        val intent: Intent? = CameraIntents.create(hostFragment().requireActivity(), uri)
        if (intent == null) {
            callback(null)
            return
        }
        val mainFragment = hostFragment() as MainFragment
        val controller = mainFragment.activityResultController
        // Request code 26 pairs this listener with the launch on the next line.
        controller.setListener(26, PickedPhotoListener(uri, this, callback))
        controller.startActivityForResult(26, hostFragment(), intent)
    }

    /**
     * A task that reads all of a Uri's bytes in doRun. bytes stays null if UrlContent returns
     * none.
     */
    class UriPhotoLoadTask(private val uri: Uri) : ByteArrayTask() {
        override var bytes: ByteArray? = null

        override fun doRun() {
            bytes = UrlContent.loadBytes(uri)
        }
    }

    /**
     * Loads from the output Uri made before launch whatever the result holds, since the result
     * value is never read.
     */
    class PickedPhotoListener(private val uri: Uri, private val host: LandscapeWizardHost, private val callback: (ImageData?) -> Unit) : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            Logger.log("MelvaDex.Wizard", "picked photo " + uri)
            host.loadPhotoFromUri(uri, callback)
        }
    }

    /**
     * Waits for the CutoutFragment to attach and then hands the editor its inputs through the
     * fragment's view model.
     */
    class CutoutFragmentOpener(private val fragment: CutoutFragment, private val landscapeId: String,
        private val photo: ImageData,
        private val extraPhoto: ImageData?, private val callback: (Any?, Any?) -> Unit, private val host: LandscapeWizardHost) : (Fragment) -> Unit {

        override fun invoke(p: Fragment) {
            onFragmentAttached(p)
        }

        /**
         * The view model comes from the captured fragment, not from the argument, so both must be
         * the same fragment.
         */
        private fun onFragmentAttached(cutoutFragment: Fragment) {
            Logger.debug("cutoutFragment.onAttached()")
            val model = ViewModelProviders.of(fragment).get(CutoutViewModel::class.java)
            model.beforeOpenView(landscapeId, photo, extraPhoto, callback)
            // Set after beforeOpenView. When the editor finishes it pops the back stack, removing
            // the fragment added by openCutoutEditor.
            model.onFinish = CutoutCloseCallback(host)
        }

        class CutoutCloseCallback(private val host: LandscapeWizardHost) : () -> Unit {
            override fun invoke() {
                host.hostFragment().childFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Wraps an optional caller callback, so a null callback still lets the host react to the
     * result.
     */
    class ResultHandler(private val callback: ((LandscapeOrganizerResult) -> Unit)?, private val host: LandscapeWizardHost) : (LandscapeOrganizerResult) -> Unit {
        override fun invoke(p1: LandscapeOrganizerResult) {
            handleResult(p1)
        }

        /**
         * The caller sees the result before the host may start landscape storage.
         */
        private fun handleResult(result: LandscapeOrganizerResult) {
            callback?.invoke(result)
            host.onLandscapeResult(result)
        }
    }
}
