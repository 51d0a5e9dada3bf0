package qi

import args.ArgumentMap

/**
 * A view model's request to open a screen for a result: the request code that the result comes
 * back under, and the arguments for the screen.
 */
class ActivityResultRequest(val requestCode: Int, val arguments: ArgumentMap? = null)
