/*
 * Starts a composite task whose children are the players of the given sounds, after checking that
 * each sound's file exists.
 */
package app.task

import i18n.Localizer
import rs.lib.mp.RsError
import rs.lib.mp.file.FileManager
import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.CompositeTask

abstract class LoadSoundsTask constructor(private val pool: SoundPool, private val directory: LocalFile, private val sounds: Array<SoundInstance>): CompositeTask() {
    fun getSounds() = sounds

    override fun doStart() {
        FileManager.onTaskStart(this)

        if (sounds.size == 0) {
            return
        }

        // The first missing file ends the task with an error; players added before it stay added.
        for (sound in sounds) {
            val file =  LocalFile(sound.getPath())
            if (!file.exists()) {
                errorFinish(RsError("error", Localizer.get("Error")))
                return
            }

            add(sound.getPlayer())
        }
    }
}
