package mainwindow

import app.alarm.MainFragment
import he.LandscapeWizardBase.PhotoSource

/**
 * Makes a landscape from a photo: the camera or the gallery gives the photo (their results come
 * back to MainFragment's listeners, which start the wizard again with the photo's url), and a
 * given photo goes to the landscape editor's sky screen, which cuts the sky out and saves the
 * landscape; [startWizard]'s callback runs when the editor returns.
 */
class LandscapeWizard(private val fragment: MainFragment) {
    fun startWizard(source: PhotoSource, callback: (() -> Unit)? = null) {
        when (source) {
            PhotoSource.Gallery -> fragment.openPhotoPicker()
            PhotoSource.Documents -> fragment.takePicture()
            is PhotoSource.Uri -> fragment.openSkyEditor(source.url) { callback?.invoke() }
        }
    }
}
