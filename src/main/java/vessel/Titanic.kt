/*
 * Sails like any vessel until it comes within HIT_METRES of its iceberg on screen, then stops
 * moving and over SINK_SECONDS tilts, drops and fades before leaving the sea.
 */
package vessel

import ocean.life.OceanLifePart
import kotlin.math.abs

/**
 * The Titanic: it sails into its iceberg ([setIceberg]), and once they meet it stops, heels over
 * and sinks.
 */
class Titanic(part: OceanLifePart, name: String, info: VesselBase.Companion.VesselInfo) : VesselBase(part, name, info) {
    private var iceberg: VesselBase? = null

    /**
     * Seconds since the Titanic struck its iceberg; negative while it sails.
     */
    private var sinkTime = -1f

    fun setIceberg(value: VesselBase) {
        iceberg = value
    }

    fun isSinking(): Boolean = sinkTime >= 0f

    override fun tickVessel(seconds: Float) {
        val berg = iceberg
        // The hit is measured in view pixels at the Titanic's distance, e.g. 40 m at 2 px a metre
        // is 80 px; an iceberg without a parent is ignored.
        if (!isSinking() && berg != null && berg.parent != null &&
            abs(screenX - berg.screenX) < HIT_METRES * part.water.pixelsPerMetre(worldZ)
        ) {
            sinkTime = 0f
        }
        if (!isSinking()) {
            super.tickVessel(seconds)
            return
        }
        sinkTime += seconds
        val k = (sinkTime / SINK_SECONDS).coerceAtMost(1f)
        // layout() places the vessel on the surface again before the sink offsets are added; at 30
        // s k is 0.5, giving a tilt of 0.25, a drop of 30 times scaleY and alpha 0.5.
        layout()
        content.rotation = k * MAX_TILT
        y += k * SINK_DEPTH * scaleY
        alpha = 1 - k
        if (k >= 1f || parent == null) leave()
    }

    private companion object {
        const val HIT_METRES = 40f
        const val SINK_SECONDS = 60f
        const val SINK_DEPTH = 60f
        const val MAX_TILT = 0.5f
    }
}
