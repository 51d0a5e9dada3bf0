/*
 * Wraps a Context so it can be passed on and read back.
 */
package app.util

import android.content.Context

class ContextHolder(private val context: Context) {
    fun getContext(): Context {
        return context
    }
}
