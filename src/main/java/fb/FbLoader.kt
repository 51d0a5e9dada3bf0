/*
 * Only constructs the task; the caller starts it and reads getResult after success.
 */
package fb

import core.AssetPath

object FbLoader {
    /**
     * A task that loads the flatbuffer file with a root table of typeName.
     */
    @JvmStatic
    fun createTask(path: AssetPath, typeName: String): FbLoadTask = FbLoadTask(path, typeName)
}
