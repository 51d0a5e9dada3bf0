/*
 * Pair of server file id and task id naming an inference task to poll.
 */
package yo.lib.mp.model.server.ml

class InferenceTaskParams(
    val fileId: String,
    val taskId: Long
) {
    override fun toString(): String = "f=$fileId, t=$taskId"
}
