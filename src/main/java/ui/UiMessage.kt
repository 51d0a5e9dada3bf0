/*
 * The toast length is fixed when the message is made: LONG for an error, SHORT otherwise.
 */
package ui

import platform.ToastDurations

/**
 * A message for the user, shown as a toast; an error message stays longer.
 */
class UiMessage(@JvmField val message: String, @JvmField val isError: Boolean) {
    @JvmField
    val duration: Int = if (isError) ToastDurations.LONG else ToastDurations.SHORT
}
