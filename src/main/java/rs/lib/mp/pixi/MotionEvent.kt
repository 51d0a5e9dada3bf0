package rs.lib.mp.pixi

/**
 * The stage's input event as controls see it.
 */
typealias MotionEvent = RsEvent
