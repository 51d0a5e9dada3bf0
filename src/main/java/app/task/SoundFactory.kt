/*
 * Single point that picks the platform classes: sounds and pools are always the Android
 * implementations.
 */
package app.task

import platform.AndroidSound
import platform.AndroidSoundPool

object SoundFactory {
    fun createSound (manager: SoundManager, path:String): Sound {
        return AndroidSound(manager, path)
    }

    fun createSoundPool(manager: SoundManager): SoundPool {
        return AndroidSoundPool(manager)
    }
}
