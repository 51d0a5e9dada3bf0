/*
 * Builds, without starting it, a texture load task for a renderer and an asset path.
 */
package rs.lib.mp.pixi

import core.AssetPath

object TextureLoader {
    @JvmStatic
    fun createTask(renderer: MpPixiRenderer, path: AssetPath): TextureLoadTask = TextureLoadTask(renderer, path)
}
