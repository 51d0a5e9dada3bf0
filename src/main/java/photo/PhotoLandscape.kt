/*
 * Gives the landscape a photo view and, on init, registers the view's photo load task with the
 * landscape before starting it.
 */
package photo

import landscape.Landscape
import landscape.LandscapeView

/**
 * A landscape the user made from a photo, kept as a folder of files: its view shows the photo
 * with the app's sky where the mask says sky; the photo and the mask load with the landscape.
 */
class PhotoLandscape : Landscape() {
    override fun createView(): LandscapeView = PhotoLandscapeView(this)

    override fun doInit() {
        val task = (view as PhotoLandscapeView).createPhotoLoadTask()
        addLoadTask(task)
        task.start()
    }
}
