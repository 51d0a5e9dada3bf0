package rs.lib.mp.pixi

/**
 * Stand-in for the GL renderer that the landscape is drawn with; Robolectric has no OpenGL, so it
 * draws nothing. The native Spine calls take it as their renderer handle.
 */
open class MpPixiRenderer
