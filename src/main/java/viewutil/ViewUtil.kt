/*
 * A non-extension form of the imported setVisibleOrGone extension, which it calls as is.
 */
package viewutil

import android.view.View

import app.ui.view.setVisibleOrGone as setViewVisibleOrGone

fun setVisibleOrGone(view: View, visible: Boolean) {
    view.setViewVisibleOrGone(visible)
}
