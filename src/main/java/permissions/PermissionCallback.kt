/*
 * Called exactly once per request made through PermissionUiController.
 */
package permissions

/**
 * Told the grant results of a runtime permission request, one per permission asked, in order.
 */
interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
