/*
 * Models a crossing as a slanted strip between two depths, interpolating its centre and width
 * linearly in z. The men on it are kept in a set, so the same man entering twice counts once and
 * one leave clears him. Cars test isBusy to hold before it.
 */
package street

/**
 * A pedestrian crossing over the car streets between the depths z1 and z2; its middle is at x1 on
 * z1 and x2 on z2, its width width1 and width2 there. While a man is on it, cars stop before it.
 */
class Crossing(val x1: Float, val x2: Float, val width1: Float, val width2: Float, val z1: Float, val z2: Float) : StreetElement() {
    private val men = HashSet<Any>()

    fun coversZ(z: Float): Boolean = z in minOf(z1, z2)..maxOf(z1, z2)

    /**
     * Divides by z2 - z1, so z1 and z2 must differ; halfway between the depths it gives the
     * midpoint of x1 and x2.
     */
    fun xAt(z: Float): Float = x1 + (x2 - x1) * (z - z1) / (z2 - z1)

    fun widthAt(z: Float): Float = width1 + (width2 - width1) * (z - z1) / (z2 - z1)

    fun enter(man: Any) {
        men.add(man)
    }

    fun leave(man: Any) {
        men.remove(man)
    }

    fun isBusy(): Boolean = men.isNotEmpty()
}
