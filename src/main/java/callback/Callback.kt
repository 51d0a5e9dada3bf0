/*
 * A single-method interface, so Kotlin lambdas can stand for it.
 */
package callback

/**
 * A piece of work handed on to be run later.
 */
fun interface Callback {
    fun invoke()
}
