/*
 * Checks that the renderer is live, then takes a shared program from the manager by key. getShader
 * builds that key by sorting the defines and joining them after "#": the set {B, A} on path p
 * gives "p#A,B", so the same defines in any order share one program, and no defines give the plain
 * path.
 */
package gl

import rs.lib.mp.pixi.MpPixiRenderer

/**
 * The shader program of the given source path for the renderer, shared with its other users.
 */
fun ShaderManager.create(renderer: MpPixiRenderer, path: String): ShaderProgram {
    // Throws before any user is counted when the renderer is disposed.
    check(!renderer.isDisposed()) { "renderer disposed, path=$path" }
    return obtain(path)
}

/**
 * The shader program of the source path built with the given defines, shared with its other
 * users of the same defines.
 */
fun ShaderManager.getShader(renderer: MpPixiRenderer, path: String, defines: Set<String>): ShaderProgram =
    create(renderer, if (defines.isEmpty()) path else path + "#" + defines.sorted().joinToString(","))
