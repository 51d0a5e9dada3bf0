/*
 * Android-side RsError that adds retry and on-screen display hooks, both off by default.
 */
package rs.lib.android.util

import android.content.Context
import rs.lib.mp.RsError

open class RsAndroidError : RsError {

    protected constructor() : super(null as? String?) {}

    open fun isRetryable() = false

    open fun onDisplay(context: Context) {
    // do nothing
    }
}
