/*
 * Keeps the list of men on the street. createMan builds a man from the loaded men's art and adds
 * his actor to the street life's container; removeMan cancels his script and takes the actor down.
 * spawn picks two different gates at random, makes a man of a random kind and runs a RouteScript
 * over the route findRoute gives, removing the man when the script finishes. Each tick passes dt
 * to every man.
 */
package street

import car.CarStreet
import man.Man
import man.RouteScript
import random.RandomSource
import script.Script

/**
 * The men of a street life: makes them ([createMan]), finds their routes and moves them. While
 * running it now and then sends a man from one gate to another.
 */
class MenController(streetLife: StreetLife) : Controller(streetLife) {
    val men = ArrayList<Man>()

    /**
     * A new man on the street; [kind] picks his look ("Man<kind>" in the men's art).
     */
    fun createMan(kind: Int): Man {
        // Throws while the men's art has not been set on the street life.
        val tree = checkNotNull(streetLife.getMenTree()) { "men art not loaded" }
        val content = checkNotNull(tree.findDisplayObject("Man$kind")) { "no art for man $kind" }
        val man = Man(streetLife, kind, content)
        men.add(man)
        streetLife.getContainer().addChild(man.actor)
        return man
    }

    fun removeMan(man: Man) {
        men.remove(man)
        man.script?.cancel()
        man.actor.parent?.removeChild(man.actor)
    }

    /**
     * From one place to another; where a car street lies between them, over the crossing nearest
     * to the way.
     */
    fun findRoute(from: StreetLocation, to: StreetLocation): List<StreetLocation> {
        // Routes always start at from and end at to; at most two crossing ends are put between
        // them.
        val route = arrayListOf(from)
        val low = minOf(from.z, to.z)
        val high = maxOf(from.z, to.z)
        // A car street whose depth lies between the two depths, ends included, must be crossed.
        if (streetLife.streets.any { it is CarStreet && it.z in low..high }) {
            val middle = (from.x + to.x) / 2
            // Picks the crossing whose centre at the start depth is nearest the midpoint of the
            // two x's: going from x 0 to x 100 prefers a crossing at 40 over one at 70. With no
            // crossing, the route goes straight across.
            val crossing = streetLife.streets.filterIsInstance<Crossing>().minByOrNull { Math.abs(it.xAt(from.z) - middle) }
            if (crossing != null) {
                route.add(crossingEnd(crossing, from.z))
                route.add(crossingEnd(crossing, to.z))
            }
        }
        route.add(to)
        return route
    }

    private fun crossingEnd(crossing: Crossing, z: Float): StreetLocation {
        val location = StreetLocation()
        location.street = crossing
        // Clamped to the crossing's depth range, so the end lies on the crossing even when the
        // location is beyond it.
        location.z = z.coerceIn(minOf(crossing.z1, crossing.z2), maxOf(crossing.z1, crossing.z2))
        location.x = crossing.xAt(location.z)
        return location
    }

    override fun spawn() {
        val gates = streetLife.gateLocations
        // At least two gates are needed so that from and to differ.
        if (gates.size < 2) return
        val from = gates[(RandomSource.nextFloat() * gates.size).toInt().coerceAtMost(gates.size - 1)]
        val to = gates.filter { it !== from }.let { it[(RandomSource.nextFloat() * it.size).toInt().coerceAtMost(it.size - 1)] }
        // Kinds 1 to KINDS, matching the art names Man1 to Man6.
        val man = createMan(1 + (RandomSource.nextFloat() * KINDS).toInt().coerceAtMost(KINDS - 1))
        val script = RouteScript(man, findRoute(from, to))
        // The finished script removes the man, so walkers leave the list when their route ends.
        script.onFinishCallback = Script.Callback { removeMan(man) }
        man.runScript(script)
    }

    override fun doTick(dt: Long) {
        // Iterates a copy so that removals during a tick do not disturb the loop.
        for (man in men.toList()) man.tick(dt)
    }

    override fun dispose() {
        super.dispose()
        // After stopping spawns, removes every man, cancelling his script.
        for (man in men.toList()) removeMan(man)
    }

    private companion object {
        /**
         * The kinds of men in the art, "Man1" to "Man6".
         */
        const val KINDS = 6
    }
}
