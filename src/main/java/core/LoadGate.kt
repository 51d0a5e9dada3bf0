/*
 * Lets callers check readiness or register a callback that a subclass runs once loading ends.
 */
package core

/**
 * Tells whether something is loaded, and runs a callback once it is.
 */
abstract class LoadGate {
    abstract fun isReady(): Boolean

    abstract fun whenReady(onReady: ReadyCallback)
}
