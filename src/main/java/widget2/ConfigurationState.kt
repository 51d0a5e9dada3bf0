/*
 * Two flags, both false by default; JvmField exposes them to Java as public fields without
 * accessors.
 */
package widget2

/**
 * What a widget shows besides the weather, as set on its configuration screen.
 */
class ConfigurationState {
    @JvmField
    var showDate = false

    @JvmField
    var showTime = false
}
