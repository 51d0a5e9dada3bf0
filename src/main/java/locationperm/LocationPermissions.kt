/*
 * Lists the fine and coarse location permissions that a geo location request asks the user for.
 */
package locationperm

import android.Manifest

object LocationPermissions {
    /**
     * The permissions the geo location asks for.
     */
    @JvmStatic
    fun getPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
