/*
 * Declares what the platform host must provide to the window's landscape wizard and screens: photo
 * picking, the cutout screen, dialogs, orientation, storage and share helpers, and opening app
 * screens. Subclasses implement the abstract members. The base class itself makes PlatformDialog
 * objects on the window's context and opens the sky editor through the window's fragment, which
 * must be a MainFragment or the cast throws. controller is lateinit, so reading it before the
 * window sets it throws.
 */
package he

import app.alarm.MainFragment
import app.util.compat.AndroidWindow
import dialogs.PlatformDialog
import ie.ImageStorage
import ie.ShareHelper
import ie.WebDialog
import image.ImageData
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult
import yo.lib.mp.window.edit.EditLandscapeController

/**
 * The platform side of the landscape wizard, for the window: it picks the photo, opens the sky
 * cutout screen, shows dialogs and opens the native sky eraser, and opens the app's own screens
 * for the window. [PhotoSource] is the one name for where the wizard's photo comes from (the
 * window's wizard, its first page and the host's image picking take it).
 */
abstract class LandscapeWizardBase(private val awin: AndroidWindow) {
    /**
     * Sealed, so a when over the sources covers all three without an else branch. Gallery and
     * Documents are single objects, while Uri carries its url.
     */
    sealed class PhotoSource {
        /** A photo picked from the gallery. */
        object Gallery : PhotoSource()

        /** A photo the camera takes into a new file. */
        object Documents : PhotoSource()

        /** A given photo at a url (a file or content uri). */
        class Uri(val url: String) : PhotoSource()
    }

    /**
     * Gets the photo from the source in the format; the callback gets null when there is none.
     */
    abstract fun pickImage(source: PhotoSource, format: ImageData.Format, callback: (ImageData?) -> Unit)

    /**
     * Opens the sky cutout screen on the photo (with the mask made before, if any); the callback
     * gets the user's action and the mask.
     */
    abstract fun openCutoutEditor(landscapeId: String, photo: ImageData, extraPhoto: ImageData?, callback: (Any?, Any?) -> Unit)

    /**
     * The window's landscape wizard, handed in by the window.
     */
    lateinit var controller: EditLandscapeController

    abstract fun showMessage(title: String, message: String)

    abstract fun closeOverlay()

    abstract fun unlockOrientation()

    abstract fun lockPortraitOrientation()

    abstract fun initLandscapeStorageIfNeeded()

    abstract fun createImageStorage(): ImageStorage

    abstract fun createShareHelper(): ShareHelper

    abstract fun createWebDialog(title: String?, html: String?, height: Int): WebDialog

    /**
     * Shows the landscape in the window; the callback runs once it is shown.
     */
    abstract fun openLandscape(landscapeId: String, callback: () -> Unit)

    abstract fun canSetLiveWallpaper(): Boolean

    /**
     * The app's support address, which feedback is mailed to.
     */
    val supportEmail: String
        get() = "support@" + YoModel.rootDomain

    /**
     * Open, so a subclass can replace it. By default it mails the support address with a fixed
     * subject and an empty body, and the Boolean from sendEmail is not used.
     */
    open fun openFeedback() {
        sendEmail(supportEmail, "YoWindow", "")
    }

    /**
     * False when this build has no feedback screen of its own.
     */
    abstract fun tryOpenFeedback(): Boolean

    abstract fun sendEmail(email: String, subject: String, text: String): Boolean

    abstract fun confirmHomeLocation(locationId: String)

    abstract fun openLocationSearch()

    abstract fun openOverflowMenu()

    abstract fun refreshOverflowMenu()

    abstract fun openTvMenu()

    /**
     * The callback gets the picked location id, null when none was picked.
     */
    abstract fun showGeoLandscapeBindingDialog(viewModel: GeoLandscapeBindingDialogViewModel, onFinish: (String?) -> Unit)

    /**
     * The landscape id, the params and the callback may all be null, for callers that open the
     * organizer without a starting landscape or want no result.
     */
    abstract fun openLandscapeOrganizer(landscapeId: String?, params: Map<String, Any?>?, callback: ((LandscapeOrganizerResult) -> Unit)?)

    abstract fun openSettings()

    abstract fun openHelp()

    abstract fun openNotificationSettings()

    abstract fun openAbout()

    abstract fun openPurchase()

    abstract fun openWhatsNew()

    /**
     * Builds a new dialog on each call, tied to the window's context.
     */
    fun createDialog(): PlatformDialog = PlatformDialog(awin.context)

    /**
     * Opens the native editor's sky screen on the landscape to erase the sky by hand; the callback
     * runs when it closes.
     */
    fun eraseSky(landscapeId: String, callback: () -> Unit) {
        (awin.fragment as MainFragment).openSkyEditor(landscapeId, callback)
    }
}
