package viewmodel

/**
 * A toast a view model asks its screen to show; duration in milliseconds.
 */
class ToastState(val text: String, val duration: Int)
