/*
 * Holds a provider's page address and up to three optional actions to run; each action stays null
 * until it is set.
 */
package state

/**
 * What the screen shows about a weather provider: the page that describes it, and the actions the
 * user may take on it.
 */
class ProviderState(val url: String?) {
    var primaryAction: (() -> Unit)? = null
    var secondaryAction: (() -> Unit)? = null
    var tertiaryAction: (() -> Unit)? = null
}
