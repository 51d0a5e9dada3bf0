/*
 * Each spawn picks one lane at random among the lanes of all car streets and puts a new car from
 * the factory at that lane's entry, with its actor in the street life's container, unless another
 * car still blocks the entry. Each tick moves every car by its speed times dt. The move is cut
 * short by the nearest busy crossing's stop line ahead and by the car ahead in the same lane, and
 * the car is flagged stopped when that happens. A car is removed once it has fully passed the far
 * end. setCarFactory must be called before the first spawn.
 */
package street

import car.Car
import car.CarStreet
import random.RandomSource

/**
 * The traffic: brings the factory's cars into a random lane at its start and drives them along it
 * at their speed. A car holds before a crossing while a man is on it, and keeps its distance to the
 * car ahead in its lane; at the lane's end it leaves.
 */
class CarController(streetLife: StreetLife) : Controller(streetLife) {
    private lateinit var carFactory: CarFactory

    val cars = ArrayList<Car>()

    fun setCarFactory(factory: CarFactory) {
        carFactory = factory
    }

    override fun spawn() {
        // Lanes of every car street flattened into one list; a street whose lanes are null adds
        // none.
        val lanes = streetLife.streets.filterIsInstance<CarStreet>().flatMap { it.getLanes().orEmpty().asList() }
        if (lanes.isEmpty()) return
        // coerceAtMost keeps the index in range should the random value be 1.
        val lane = lanes[(RandomSource.nextFloat() * lanes.size).toInt().coerceAtMost(lanes.size - 1)]
        val car = carFactory.createCar()
        // The car starts with its front at the entry edge, x1 for rightward lanes and x2 for
        // leftward: a 40-unit car on a rightward lane with x1 0 starts at -20.
        val start = if (lane.sign > 0) lane.street.x1 - car.length / 2 else lane.street.x2 + car.length / 2
        // the lane's entry is taken: the car does not come
        if (cars.any { it.lane === lane && Math.abs(it.x - start) < (it.length + car.length) / 2 + GAP }) return
        car.lane = lane
        car.x = start
        val actor = checkNotNull(car.actor)
        actor.setFlipX(lane.sign < 0)
        streetLife.getContainer().addChild(actor)
        cars.add(car)
        place(car)
    }

    override fun doTick(dt: Long) {
        // Iterates a copy because remove changes cars during the loop.
        for (car in cars.toList()) {
            val lane = checkNotNull(car.lane)
            val sign = lane.sign
            val step = car.speed * dt
            // Depth at the car's centre, used to find which crossings the lane passes and where
            // they lie at that depth.
            val z = lane.zAt(car.x)
            val front = car.x + sign * car.length / 2
            var room = Float.MAX_VALUE
            for (crossing in streetLife.streets) {
                if (crossing !is Crossing || !crossing.isBusy() || !crossing.coversZ(z)) continue
                // Signed distance from the car's front to a stop line GAP units before the
                // crossing's near edge. It counts only while it is 0 or more, so a car already
                // past the line is not held. Example: rightward, crossing centre 100 and width 20,
                // front at 80: 100 - 16 - 80 = 4.
                val toStopLine = sign * (crossing.xAt(z) - sign * (crossing.widthAt(z) / 2 + GAP) - front)
                if (toStopLine >= 0) room = minOf(room, toStopLine)
            }
            for (other in cars) {
                if (other === car || other.lane !== lane) continue
                val ahead = sign * (other.x - car.x)
                // Room up to GAP behind the car ahead; it can go negative when the cars overlap,
                // and the clamp below then turns it into no move.
                if (ahead > 0) room = minOf(room, ahead - (other.length + car.length) / 2 - GAP)
            }
            // The step, limited by the nearest room, and never backwards.
            val move = step.coerceAtMost(room).coerceAtLeast(0f)
            // Stopped whenever the car was held back at all, even if it still moved part of its
            // step.
            car.isStopped = move < step
            car.x += sign * move
            // Removed only once its back edge has passed the far end, so it drives fully off the
            // street before it goes.
            if (if (sign > 0) car.x - car.length / 2 > lane.street.x2 else car.x + car.length / 2 < lane.street.x1) {
                remove(car)
            } else {
                place(car)
            }
        }
    }

    private fun place(car: Car) {
        val actor = checkNotNull(car.actor)
        val s = streetLife.getVectorScale()
        actor.setWorldX(car.x * s)
        actor.setWorldY(checkNotNull(car.lane).zAt(car.x) * s)
    }

    private fun remove(car: Car) {
        cars.remove(car)
        car.actor?.let { it.parent?.removeChild(it) }
    }

    /**
     * Stops spawning through super, then takes every car's actor off the display.
     */
    override fun dispose() {
        super.dispose()
        for (car in cars.toList()) remove(car)
    }

    private companion object {
        /**
         * Units kept free before a crossing and between cars.
         */
        const val GAP = 6f
    }
}
