/*
 * Shorter name for a listener of untyped values, such as EventSignal dispatches.
 */
package rs.lib.mp.event

typealias MpEventListener = EventListener<Any?>
