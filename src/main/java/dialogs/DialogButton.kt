package dialogs

/**
 * A button of a [PlatformDialog], with its label.
 */
class DialogButton(val label: String)
