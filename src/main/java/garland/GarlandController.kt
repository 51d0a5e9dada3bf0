/*
 * Drives bulb colours from three inputs: tick events advance the phase, updateColor supplies the
 * light colour and the night flag, and the monitor together with the active flag decides whether
 * ticks are listened to. Every change that can alter a bulb calls updateBulbs, which repaints all
 * children. The tick listener is added or removed only when the running state flips, so it is
 * never registered twice.
 */
package garland

import color.ColorTransform
import context.NewYearMonitor
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayUtil

/**
 * The lights of a garland: the children of its container are its bulbs, in [sectionCount]
 * sections that light up in turn, one cycle every [cycleDuration] ms, while the garland is active.
 * Bulbs glow at night only (in the light's colour, at [intensity]); by day they show unlit. While
 * the new year season is off the garland does not run.
 */
class GarlandController(private val container: DisplayObjectContainer, private val tickEvent: Signal<DeltaEvent?>) {
    var intensity = 1f
    var cycleDuration = 10000f

    private var sectionCount = 1
    private var monitor: NewYearMonitor? = null
    private var active = false
    private var running = false
    private var night = false
    private var phase = 0f
    private val lightTransform = ColorTransform.create()
    private val offTransform = ColorTransform.create()

    private val tickListener = EventListener<DeltaEvent?> { e ->
        val delta = e?.delta as? Long ?: 0L
        // phase is the fraction of the cycle in [0, 1): with cycleDuration 10000, a 2500 ms tick
        // adds 0.25, and 0.9 plus 0.25 wraps to 0.15.
        phase = (phase + delta / cycleDuration) % 1f
        updateBulbs()
    }

    private val monitorListener = EventListener<Any?> { updateRunning() }

    fun setNewYearMonitor(value: NewYearMonitor) {
        monitor?.onChange?.remove(monitorListener)
        monitor = value
        value.onChange.add(monitorListener)
        updateRunning()
    }

    fun setSectionCount(value: Int) {
        // At least one section, so the modulo in isBulbLit never divides by zero.
        sectionCount = value.coerceAtLeast(1)
        updateBulbs()
    }

    fun setActive(value: Boolean) {
        active = value
        updateRunning()
    }

    /**
     * Index of the section that is lit now.
     */
    fun getLitSection(): Int = (phase * sectionCount).toInt().coerceAtMost(sectionCount - 1)

    /**
     * Whether the bulb of the index glows now.
     */
    fun isBulbLit(index: Int): Boolean = night && index % sectionCount == getLitSection()

    fun updateColor(light: FloatArray, isNight: Boolean) {
        night = isNight
        // The light array is copied whole, then the first three entries and the three from index 4
        // are scaled by intensity; the rest stay as given.
        light.copyInto(lightTransform)
        for (i in 0..2) {
            lightTransform[i] = light[i] * intensity
            lightTransform[4 + i] = light[4 + i] * intensity
        }
        updateBulbs()
    }

    private fun updateRunning() {
        // A missing monitor does not stop the garland; only a monitor reporting inactive does.
        val run = active && monitor?.isActive() != false
        if (running == run) return
        running = run
        if (run) tickEvent.add(tickListener) else tickEvent.remove(tickListener)
    }

    private fun updateBulbs() {
        for (i in 0 until container.children.size) {
            val bulb = container.getChildAt(i)
            val lit = isBulbLit(i)
            DisplayUtil.applyColorTransform(bulb, if (lit) lightTransform else offTransform)
            // Unlit bulbs, including every bulb by day, show at half alpha with offTransform,
            // which this class never changes.
            bulb.alpha = if (lit) 1f else OFF_ALPHA
        }
    }

    fun dispose() {
        tickEvent.remove(tickListener)
        running = false
        monitor?.onChange?.remove(monitorListener)
        monitor = null
    }

    private companion object {
        const val OFF_ALPHA = 0.5f
    }
}
