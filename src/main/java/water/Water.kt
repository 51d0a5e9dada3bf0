/*
 * Drives the sea art's swell and gives the perspective maths for things on the sea. Once attached
 * it subscribes to the context's tick; each tick sets time from the clock and moves the art by a
 * sine swell around the y it had at attach. surfaceY, scaleAt and pixelsPerMetre turn a distance
 * in metres into a view y, a scale and pixels a metre. Detaching unsubscribes and puts the art
 * back at that y.
 */
package water

import app.util.nowMillis
import landscape.LandscapePart
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import kotlin.math.PI
import kotlin.math.sin

/**
 * The sea of a landscape: its art (named "water" in the landscape's art) swells with [time], and
 * it gives where a thing on its surface shows, by its distance from the viewer, for the sea life
 * on it ([surfaceY], [scaleAt]).
 */
class Water : LandscapePart("water") {
    /**
     * The sea's time, in ms.
     */
    var time = 0L
        private set

    private var baseY = 0f

    /**
     * time follows the clock rather than the tick delta, so the swell keeps its phase however the
     * ticks are spaced.
     */
    private val tickListener = EventListener<DeltaEvent?> {
        setTime(nowMillis())
        render()
    }

    fun setTime(value: Long) {
        time = value
    }

    /**
     * Shows the sea at [time]: its art rises and falls by the swell.
     */
    fun render() {
        val art = displayObject ?: return
        // A swell of 1.5 px times the vector scale over 6 s: 1500 ms into a period the art is a
        // full 1.5 times scale off baseY.
        art.y = baseY + SWELL_PX * getLandscapeView().getVectorScale() * sin(2 * PI * time / SWELL_PERIOD_MS).toFloat()
    }

    /**
     * The view's y of the sea surface at a distance in metres: the viewer's eyes are [EYE_HEIGHT]
     * above the sea and the view's width spans about as many metres as the distance.
     */
    fun surfaceY(distance: Float): Float {
        val view = getLandscapeView()
        // Nearer is further from the horizon: in a 1000 px view with the eyes 10 m up, the surface
        // is 100 px past the horizon y at 100 m and 10 px at 1000 m.
        return view.getHorizonY() + EYE_HEIGHT * view.getViewportWidth() / distance
    }

    /**
     * The scale of art drawn as seen from [REF_DISTANCE], at a distance in metres.
     */
    fun scaleAt(distance: Float): Float = REF_DISTANCE / distance * getLandscapeView().getVectorScale()

    /**
     * View pixels a metre takes at a distance in metres, across the view.
     */
    fun pixelsPerMetre(distance: Float): Float = getLandscapeView().getViewportWidth() / distance

    override fun doAttach() {
        // The art's y at attach is the rest level the swell moves around and that detach restores.
        baseY = displayObject?.y ?: 0f
        getContext().tickEvent.add(tickListener)
    }

    override fun doDetach() {
        getContext().tickEvent.remove(tickListener)
        displayObject?.y = baseY
    }

    companion object {
        const val EYE_HEIGHT = 10f
        /**
         * Art drawn for REF_DISTANCE shows at the full vector scale at 500 m, twice as large at
         * 250 m and half as large at 1000 m.
         */
        const val REF_DISTANCE = 500f
        const val SWELL_PX = 1.5f
        const val SWELL_PERIOD_MS = 6000.0
    }
}
