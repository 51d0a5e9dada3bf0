/*
 * Carries one ML server answer, either mask bytes or the status of an unfinished task. toString
 * logs only the byte count.
 */
package yo.lib.mp.model.server.ml

/**
 * One answer of the ML server: the mask, or the status of a task still at work.
 */
class DownloadMaskResult {
    var maskBytes: ByteArray? = null
    var taskStatus: SkyMaskInferenceTaskStatus? = null

    override fun toString(): String = "maskBytes=${maskBytes?.size}, taskStatus=$taskStatus"
}
