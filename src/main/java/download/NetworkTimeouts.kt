/*
 * Constants only: 15 s to connect, 30 s per read or write, and 120 s for a whole call.
 */
package download

/**
 * Timeouts of the app's HTTP clients, in milliseconds.
 */
object NetworkTimeouts {
    const val connectTimeout = 15_000L
    const val readTimeout = 30_000L
    const val writeTimeout = 30_000L

    /**
     * The whole call: connecting, sending and reading the response.
     */
    const val callTimeout = 120_000L
}
