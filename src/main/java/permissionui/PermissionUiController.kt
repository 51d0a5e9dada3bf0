/*
 * Checks each permission first and answers at once, with no system prompt, when all are held.
 * Otherwise it keeps the request under its code and asks the system. The answer is matched back by
 * code, removed and delivered, so each callback hears once. isOwnRequest lets the fragment route
 * codes, and dispose forgets pending callbacks.
 */
package permissionui

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import permissions.PermissionCallback

/**
 * Asks runtime permissions on behalf of [fragment] and hands each request's grant results to its
 * callback. The fragment passes its permission results on through [onRequestPermissionsResult].
 */
class PermissionUiController(val fragment: Fragment) {
    private class Request(val permissions: Array<String>, val callback: PermissionCallback)

    private val requests = HashMap<Int, Request>()

    fun requestPermissions(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        val context = fragment.requireContext()
        val results = IntArray(permissions.size) { ContextCompat.checkSelfPermission(context, permissions[it]) }
        if (results.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onResult(results)
            return
        }
        /**
         * A second request with the same code replaces the first, whose callback is then never
         * called.
         */
        requests[requestCode] = Request(permissions, callback)
        fragment.requestPermissions(permissions, requestCode)
    }

    fun isOwnRequest(requestCode: Int): Boolean = requests.containsKey(requestCode)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Codes that are unknown or already answered are ignored.
        val request = requests.remove(requestCode) ?: return
        // An interrupted request comes back empty: each permission asked counts as denied
        val results = if (grantResults.size == request.permissions.size) {
            grantResults
        } else {
            IntArray(request.permissions.size) { PackageManager.PERMISSION_DENIED }
        }
        request.callback.onResult(results)
    }

    fun dispose() {
        requests.clear()
    }
}
