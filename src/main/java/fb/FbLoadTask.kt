/*
 * Reads all bytes of the asset into a buffer and hands it to the parser chosen by typeName; only
 * MpFbDisplayObject's type is known. Failures become the task's error, a loadError when reading
 * fails and a parseError otherwise.
 */
package fb

import core.AssetPath
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Reads a flatbuffer file off the starting thread and takes its root table of the given type.
 */
class FbLoadTask(private val path: AssetPath, private val typeName: String) : Task() {
    private var result: Any? = null

    init {
        name = "FbLoadTask(), path=$path"
    }

    /**
     * The root table once the task has succeeded; null before.
     */
    fun getResult(): Any? = result

    override fun doRun() {
        try {
            val buffer = ByteBuffer.wrap(path.readBytes())
            // An unknown typeName throws IllegalArgumentException, which the RuntimeException
            // catch records as a parseError.
            result = when (typeName) {
                MpFbDisplayObject.TYPE_NAME -> MpFbDisplayObject.getRoot(buffer)
                else -> throw IllegalArgumentException("unknown root type $typeName")
            }
        } catch (e: IOException) {
            error = RsError("loadError", e.message)
        } catch (e: RuntimeException) {
            // A truncated or foreign file breaks the table offsets.
            error = RsError("parseError", e.message)
        }
    }
}
