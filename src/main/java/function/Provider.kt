/*
 * A fun interface, so a Kotlin lambda can stand for one.
 */
package function

/**
 * Makes a thing each time it is run.
 */
fun interface Provider {
    fun run(): Any
}
