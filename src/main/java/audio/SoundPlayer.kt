/*
 * A sound manager for one assets folder that lazily creates a single sound pool. dispose() frees
 * that pool.
 */
package audio

import android.content.Context
import app.task.SoundFactory
import app.task.SoundManager
import app.task.SoundPool

/**
 * Plays the sounds under one assets folder for a screen. Its sounds share one pool, made on first
 * use; [dispose] releases it.
 */
class SoundPlayer(val context: Context, assetsPath: String) : SoundManager(assetsPath) {
    private var pool: SoundPool? = null

    fun getPool(): SoundPool = pool ?: SoundFactory.createSoundPool(this).also { pool = it }

    fun dispose() {
        // Cleared after disposal, so a later getPool() builds a fresh pool instead of returning
        // the disposed one.
        pool?.dispose()
        pool = null
    }
}
