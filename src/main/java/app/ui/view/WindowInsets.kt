/*
 * Version-dependent WindowInsets helpers: from API 30 they use CONSUMED and the typed getInsets
 * call, and below that the older consume and gesture-inset accessors.
 */
package app.ui.view

import android.graphics.Insets
import android.os.Build
import android.view.WindowInsets
import androidx.annotation.RequiresApi

fun WindowInsets.consumeWindowInsets() = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> WindowInsets.CONSUMED
    else -> consumeSystemWindowInsets()
}

val WindowInsets.systemGestureInsets2: Insets
    @RequiresApi(Build.VERSION_CODES.Q)
    get() = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> getInsets(WindowInsets.Type.systemGestures())
        else -> systemGestureInsets
    }
