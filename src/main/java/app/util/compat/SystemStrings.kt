/*
 * Reads a named string from the platform's own android resources through Resources.getSystem,
 * returning defaultValue when getIdentifier finds no such name and gives 0.
 */
package app.util.compat

import android.content.res.Resources

object SystemStrings {

    @JvmStatic
    fun getSystemString(key:String?, defaultValue: String): String {
        val resources = Resources.getSystem()
        val resourceId = resources.getIdentifier(key, "string", "android")
        if (resourceId == 0) {
            return defaultValue
        }
        return resources.getString(resourceId)
    }
}
