/*
 * Adapts the window base class to a MainFragment. Close, premium and permission requests go to the
 * fragment, and each event from the fragment's task queue is passed on as onChangesRequested. The
 * listener that init adds must be removed in dispose before the base class is disposed.
 */
package app.alarm

import android.view.View
import app.util.compat.AndroidWindow
import permissions.PermissionCallback
import rs.lib.mp.event.EventListener

class AndroidController(fragment: MainFragment, androidView: View) : AndroidWindow(fragment.requireActivity(), androidView, "app") {

    private val requestApplyChanges = object : EventListener<Any?> {

        override fun onEvent(o: Any?) {
            onChangesRequested.dispatch()
        }
    }

    init {
        setFragment(fragment)

        fragment.getTaskQueue().add(requestApplyChanges)
    }

    override fun requestClose() {
        // After dispose, a close request does nothing instead of reaching the fragment.
        if (isDisposed()) return

        val fragment = getFragment() as MainFragment
        fragment.close()
    }

    override fun dispose() {
        val fragment = getFragment() as MainFragment
        // Removes the same listener instance that init added, so the queue stops calling into this
        // window.
        fragment.getTaskQueue().remove(requestApplyChanges)
        super.dispose()
    }

    override fun openPremium(i: Int) {
        val fragment = getFragment() as MainFragment

        fragment.openPremium(i)
    }

    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        val fragment = getFragment() as MainFragment

        fragment.requestAppPermissions(permissions, callback)
    }
}
