/*
 * Carries a callback; onPermissionsResult passes the grant results to it unchanged.
 */
package viewmodel

/**
 * A permission request a view model asks its screen to make; the screen hands back the grant
 * results.
 */
class PermissionDialogState(private val onResult: (IntArray) -> Unit) {
    fun onPermissionsResult(grantResults: IntArray) {
        onResult(grantResults)
    }
}
