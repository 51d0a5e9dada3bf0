/*
 * Builds an Intent for sharing a landscape as a composite of child tasks. doInit adds a check task
 * that asks whether the landscape id is a directory. When that check finishes, shareLandscape
 * either builds the intent at once or adds a loader child whose loaded file is shared through a
 * file provider URI. shareIntent is the output and stays null if the loader yields no file.
 */
package app.alarm

import android.content.Intent
import app.util.AppContext
import app.util.Logger
import files.FileProviderHelper
import landscapetools.LandscapeIdTools
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ResultTask
import sharing.LandscapeShareLoader
import yo.lib.mp.model.landscape.LandscapeInfo
import java.io.File

class LandscapeShareTask(val landscapeInfo: LandscapeInfo): CompositeTask() {

    var shareIntent: Intent? = null
        private set

    /**
     * result is backed by a non-null field, so it reads false until doRun stores the directory
     * check.
     */
    private fun createCheckTask(): ResultTask {
        return object: ResultTask() {

            private var isDir = false

            override fun doRun() {
                setResult(LandscapeIdTools.instance.isDirectory(landscapeInfo.id))
            }

            override val result: Boolean?
                get() = isDir

            fun setResult(value: Boolean) {
                isDir = value
            }

        }
    }

    private fun createShareIntent() {
        shareIntent = ShareIntentFactory.createShareIntent(AppContext.context, landscapeInfo)
    }

    private fun shareFile(file: File) {
        val uri = FileProviderHelper.getUri(AppContext.context, file, "yo.free.fileprovider")
        shareIntent = FileProviderHelper.createShareIntent(uri)
    }

    /**
     * A non-directory landscape is shared at once; a directory needs its file loaded first, so in
     * that case the intent is set only from the loader's finish handler.
     */
    private fun shareLandscape(isDir: Boolean) {
        Logger.debug("MelvaDex", "sharing landscape type isDir=$isDir")
        if (!isDir) {
            createShareIntent()
            return
        }
        val loader = LandscapeShareLoader(landscapeInfo)
        loader.onFinishSignal.add {
            val file = loader.loadedFile()
            if (file != null) shareFile(file)
        }
        add(loader)
    }

    override fun doInit() {
        val checkTask = createCheckTask()
        // The cast throws if result is null. The check task always sets a Boolean before it
        // finishes.
        checkTask.onFinishSignal.add { shareLandscape(checkTask.result as Boolean) }
        add(checkTask)
    }
}
