/*
 * View extensions that load resources through the view's context, switch visibility between
 * visible and gone or invisible, and run a callback once after the next global layout.
 */
package app.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import callback.Callback

//region Resources
fun View.loadDrawable(@DrawableRes id: Int) = ContextCompat.getDrawable(context, id)
fun View.getLayoutInflater() = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
//endregion

//region Visibility
fun View.isVisible() = visibility == View.VISIBLE
fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
//endregion

fun View.doOnNextLayout(task: Callback) {
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself before invoking the task, so each call runs its task
            // exactly once even when later layouts follow.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            task.invoke()
        }
    }
    viewTreeObserver.addOnGlobalLayoutListener(listener)
}
