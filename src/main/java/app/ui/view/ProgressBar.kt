/*
 * Tints both the indeterminate and the progress drawable of a ProgressBar with one SRC_IN filter
 * built from a color resource, so either mode shows that color.
 */
package app.ui.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun ProgressBar.tintProgressBar(@ColorRes color: Int) {
    val c = ContextCompat.getColor(context, color)
    val mode = PorterDuff.Mode.SRC_IN
    val filter = PorterDuffColorFilter(c, mode)
    indeterminateDrawable.colorFilter = filter
    progressDrawable.colorFilter = filter
}
