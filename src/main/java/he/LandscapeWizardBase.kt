package he

import app.alarm.MainFragment
import app.util.compat.AndroidWindow
import dialogs.PlatformDialog
import image.ImageData

/**
 * The platform side of the landscape wizard, for the window: it picks the photo, opens the sky
 * cutout screen, shows dialogs and opens the native sky eraser. [PhotoSource] is the one name for
 * where the wizard's photo comes from (the window's wizard, its first page and the host's image
 * picking take it).
 */
abstract class LandscapeWizardBase(private val awin: AndroidWindow) {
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

    fun createDialog(): PlatformDialog = PlatformDialog(awin.context)

    /**
     * Opens the native editor's sky screen on the landscape to erase the sky by hand; the callback
     * runs when it closes.
     */
    fun eraseSky(landscapeId: String, callback: () -> Unit) {
        (awin.fragment as MainFragment).openSkyEditor(landscapeId, callback)
    }
}
