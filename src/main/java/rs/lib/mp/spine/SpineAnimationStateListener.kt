package rs.lib.mp.spine

/**
 * Hears the events of a Spine animation state; the native library calls it.
 */
interface SpineAnimationStateListener
