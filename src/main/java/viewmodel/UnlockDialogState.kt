/*
 * A ProviderState that starts visible and wraps the dialog's own ProviderState as its content.
 */
package viewmodel

import ui.ProviderState

/**
 * The unlock offer for a locked landscape; [content] is the dialog to show.
 */
class UnlockDialogState(val content: ProviderState) : ProviderState() {
    init {
        visible = true
    }
}
