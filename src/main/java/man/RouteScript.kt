/*
 * doStart puts the man on the first point and aims at the second. doTick spends walkSpeed times
 * delta units of distance and can pass several points in one tick. nextLeg leaves any crossing,
 * moves index on, and finishes past the last point. It enters a crossing when both ends of the
 * next step lie on that same crossing. The route must not be empty.
 */
package man

import script.Script
import street.Crossing
import street.StreetLocation

/**
 * Walks a man along a route, point by point, at his walk speed. A step between two points of one
 * crossing is made on the crossing: the man is on it until he reaches the far side.
 */
class RouteScript(val man: Man, private val route: List<StreetLocation>) : Script() {
    /**
     * Index of the point being walked to; doStart's first nextLeg sets it to 1.
     */
    private var index = 0
    private var crossing: Crossing? = null

    override fun doStart() {
        val first = route[0]
        man.setLocation(first.x, first.z)
        nextLeg()
    }

    private fun nextLeg() {
        // The man leaves the old crossing before any new one is entered, so he is never on two at
        // once.
        crossing?.leave(man)
        crossing = null
        index++
        if (index >= route.size) {
            finish()
            return
        }
        val from = route[index - 1].street
        // Identity comparison: both points must refer to the same crossing object.
        if (from is Crossing && route[index].street === from) {
            from.enter(man)
            crossing = from
        }
    }

    override fun doTick(delta: Long) {
        // At a speed of 0.05 and a delta of 100 ms, the step is 5 units.
        var step = man.walkSpeed * delta
        // isRunning ends the loop once nextLeg has finished the script.
        while (isRunning && step > 0) {
            val target = route[index]
            val dx = target.x - man.x
            val dz = target.z - man.z
            val d = Math.hypot(dx.toDouble(), dz.toDouble()).toFloat()
            // With a step of 5 and a distance of 3, the man reaches the point and the 2 units left
            // go to the next leg.
            if (d <= step) {
                man.setLocation(target.x, target.z)
                step -= d
                nextLeg()
            } else {
                // Moves the fraction step/d along the leg and uses up the whole step.
                man.setLocation(man.x + dx * step / d, man.z + dz * step / d)
                step = 0f
            }
        }
    }

    override fun doFinish() {
        // Leaves a crossing still held when the script ends.
        crossing?.leave(man)
        crossing = null
    }
}
