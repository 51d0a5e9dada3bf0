/*
 * Reports network blocking by delegating entirely to InternetLock's current state.
 */
package download

object NetworkState {
    /**
     * The network is blocked while the [InternetLock] is locked.
     */
    fun isBlocked(): Boolean = InternetLock.isLocked()
}
