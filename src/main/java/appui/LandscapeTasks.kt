/*
 * Builds the landscape tasks that services run. The only kind checks whether the landscape info
 * collection already holds the id, then finishes right away. It fails with a localized error when
 * the id is unknown and completes otherwise.
 */
package appui

import i18n.Localizer
import landscapetask.LandscapeTask
import rs.lib.mp.RsError
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The landscape tasks the app hands to [services.AppServices].
 */
object LandscapeTasks {
    /**
     * A task that loads the landscape [landscapeId]: it succeeds once the model knows the
     * landscape's info, and fails for an id the model does not know.
     */
    @JvmStatic
    fun create(landscapeId: String): LandscapeTask = InfoLoadTask(landscapeId)

    private class InfoLoadTask(landscapeId: String) : LandscapeTask(landscapeId) {
        init {
            name = "LandscapeTask, landscapeId=$landscapeId"
        }

        override fun doStart() {
            // Only looks the id up; nothing is loaded, so the task finishes within doStart.
            if (LandscapeInfoCollection.getOrNull(landscapeId) == null) {
                // The early return keeps done() from running after the error finish.
                errorFinish(RsError("error", Localizer.translate("Error"), "landscape not found, id=$landscapeId"))
                return
            }
            done()
        }
    }
}
