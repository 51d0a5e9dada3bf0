/*
 * Adds a dive to the base layout by a half sine of progress: at 0 and 1 it sits 30 px lower times
 * scale and is invisible, and at 0.5 it is fully up and opaque.
 */
package vessel

import ocean.life.OceanLifePart
import kotlin.math.PI
import kotlin.math.sin

/**
 * The yellow submarine: it comes up in the middle of its way across the view and dives again.
 */
class YellowSubmarine(part: OceanLifePart, name: String, info: VesselBase.Companion.VesselInfo) : VesselBase(part, name, info) {
    override fun layout() {
        super.layout()
        val up = sin(PI * progress.coerceIn(0f, 1f)).toFloat()
        y += (1 - up) * DIVE_DEPTH * scaleY
        alpha = up
    }

    private companion object {
        const val DIVE_DEPTH = 30f
    }
}
