package rs.lib.mp.pixi

/**
 * The stage's input event as controls see it.
 */
typealias MotionEvent = RsEvent

/**
 * The stage's pointer event as the landscape editor's pages see it.
 */
typealias RsMotionEvent = RsEvent
