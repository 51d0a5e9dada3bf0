/*
 * A single name query that each landscape storage answers in its own way.
 */
package melvadex

/**
 * Tells whether a landscape of the given name is already stored.
 */
interface LandscapeNameChecker {
    fun hasLandscape(landscapeName: String): Boolean
}
