/*
 * A process-wide switch, volatile so a change is seen on every thread.
 */
package download

/**
 * While locked, the app makes no network requests.
 */
object InternetLock {
    @Volatile
    var locked = false

    fun isLocked(): Boolean = locked
}
