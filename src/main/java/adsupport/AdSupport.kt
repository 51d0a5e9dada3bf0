/*
 * Namespace for the Provider marker interface that an ad network implements.
 */
package adsupport

/**
 * Ad support the host may offer; a Provider is one ad network's implementation.
 */
object AdSupport {
    interface Provider
}
