/*
 * Lets code read a width and height from any display object that implements it, without knowing
 * its class.
 */
package l7

/**
 * A display object that knows its own size.
 */
interface SizedDisplayObject {
    val width: Float
    val height: Float
}
