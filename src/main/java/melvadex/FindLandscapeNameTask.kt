/*
 * Searches for the first unused landscape name of the form "p" plus a number, counting up from the
 * saved counter and asking a LandscapeNameChecker about each candidate. The name becomes the
 * result and its number is exposed as counter. StorageFactory chooses the checker for a storage
 * type.
 */
package melvadex

import app.util.Logger
import rs.lib.mp.RsError
import rs.lib.mp.task.ResultTask
import saf.SafSupport
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.storage.YoStorage

class FindLandscapeNameTask(
    private val landscapeNames: LandscapeNameChecker
) : ResultTask() {
    private var landscapeName: String? = null
    var counter: Long = 0
        private set

    override val result: String?
        get() = landscapeName

    override fun doRun() {
        var counter: Long = GeneralSettings.savedMelvaDexCounter

        // Pre-increment means the saved counter itself is never retried: with a saved value of 4
        // the first candidate is "p5".
        while (++counter < Long.MAX_VALUE) {
            try {
                val name = "p$counter"
                if (!landscapeNames.hasLandscape(name)) {
                    setLandscapeName(name)
                    this.counter = counter
                    break
                }
            } catch (e: Exception) {
                Logger.error(e)
                break
            }
        }

        if (result == null) {
            errorFinish(RsError("FindAvailableLandscapeName", "Problem finding available name"))
        }
    }

    fun setLandscapeName(name: String?) {
        landscapeName = name
    }

    companion object StorageFactory {
        fun forType(i: Int): LandscapeNameChecker {
            // Type 0 chooses by availability: the SAF checker when landscape storage is
            // initialized, otherwise directory type 6, or directory type 1 when SAF is not
            // available.
            if (i != 0) {
                return DirLandscapeNames(i)
            }
            if (SafSupport.isAvailable()) {
                if (YoStorage.landscapeStorage.isInitialized) {
                    return SafLandscapeNames()
                }
                return DirLandscapeNames(6)
            }
            return DirLandscapeNames(1)
        }
    }
}
