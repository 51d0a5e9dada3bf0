/*
 * Keeps the provider authority. It is null until setProviderAuthority is called, and only that
 * setter changes it.
 */
package deskclock

/**
 * The alarm clock's settings shared with its content provider.
 */
object DeskClock {
    var providerAuthority: String? = null
        private set

    @JvmStatic
    fun setProviderAuthority(authority: String) {
        providerAuthority = authority
    }
}
