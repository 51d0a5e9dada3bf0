/*
 * Pairs a request code and a result code with the returned arguments, which stay null until set.
 */
package state

import args.ArgumentMap

/**
 * A result that came back from a screen, with the extras it carried.
 */
class ActivityResult(val requestCode: Int, val resultCode: Int) {
    var arguments: ArgumentMap? = null
}
