package rs.lib.mp.event

/**
 * A change event whose payload is the delta describing what changed.
 */
open class DeltaEvent @JvmOverloads constructor(val delta: Any?, type: String = changeType) : Event(type, delta)
