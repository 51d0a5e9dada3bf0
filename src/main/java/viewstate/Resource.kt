/*
 * The private constructor and factories keep the fields consistent: only success carries data and
 * only error a message, while idle and loading carry neither.
 */
package viewstate

/**
 * The state of data a screen loads: idle, loading, loaded with [data], or failed with [message].
 */
class Resource private constructor(val status: Status, val data: Any?, val message: String?) {
    enum class Status { IDLE, LOADING, SUCCESS, ERROR }

    companion object {
        fun idle(): Resource = Resource(Status.IDLE, null, null)

        fun loading(): Resource = Resource(Status.LOADING, null, null)

        fun success(data: Any?): Resource = Resource(Status.SUCCESS, data, null)

        fun error(message: String): Resource = Resource(Status.ERROR, null, message)
    }
}
