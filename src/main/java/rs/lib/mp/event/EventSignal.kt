package rs.lib.mp.event

/**
 * A [Signal] of plain event objects of any type.
 */
open class EventSignal : Signal<Any?>()
