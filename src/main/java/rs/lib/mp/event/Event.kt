/*
 * Base event with a type string, an optional payload and a mutable consumed flag, plus shared type
 * names.
 */
package rs.lib.mp.event

/**
 * A value dispatched by a signal. [type] names what happened; [data] carries an optional payload.
 * A listener sets [consumed] to tell the dispatching side that it handled the event.
 */
open class Event @JvmOverloads constructor(val type: String, val data: Any? = null) {
    var consumed = false

    companion object {
        /**
         * The default type of DeltaEvent.
         */
        val changeType = "change"

        @JvmStatic
        fun defaultType(): String = "event"
    }
}
