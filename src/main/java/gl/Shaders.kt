package gl

import rs.lib.mp.pixi.MpPixiRenderer

/**
 * The shader program of the given source path for the renderer, shared with its other users.
 */
fun ShaderManager.create(renderer: MpPixiRenderer, path: String): ShaderProgram {
    check(!renderer.isDisposed()) { "renderer disposed, path=$path" }
    return obtain(path)
}
