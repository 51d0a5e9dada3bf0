/*
 * Carries the data and the success flag of a tile load. Both start unset, null and false, and the
 * class is abstract, so each use needs a concrete subclass.
 */
package talmelin

/**
 * Outcome of a tile load: whether it succeeded and the data it delivered, if any.
 */
abstract class TileLoadResult<T> {
    private var data: T? = null
    private var success = false

    fun getData(): T? {
        return data
    }

    fun setData(data: T?) {
        this.data = data
    }

    fun isSuccess(): Boolean {
        return success
    }

    fun setSuccess(success: Boolean) {
        this.success = success
    }
}
