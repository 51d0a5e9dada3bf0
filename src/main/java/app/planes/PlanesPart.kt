/*
 * doAttach subscribes to ticks and starts the art's disk load at most once. The tick listener
 * counts play time down only while that art is loaded and no plane flies; at zero, launch puts a
 * Plane with a PlaneTakeoff script under the flights child part. When the script ends uncancelled,
 * land removes and disposes the plane and draws a new wait, so the countdown restarts. The plane
 * field is what keeps flights to one at a time.
 */
package app.planes

import app.util.Logger
import landscape.LandscapePart
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import script.Script
import util.MathUtil

/**
 * Planes over the landscape. When first attached it loads the planes' art ([PATH]); then, while
 * the landscape plays, a plane now and then runs along the horizon, takes off ([PlaneTakeoff]) and
 * flies out of view, one at a time.
 */
class PlanesPart : LandscapePart("planes") {
    private var spriteTree: SpriteTree? = null
    private var loadTask: SpriteTreeDiskLoadTask? = null

    /**
     * Holds the plane in flight.
     */
    private val flights = LandscapePart()

    private var plane: Plane? = null

    /**
     * Play time in ms until the next plane sets off.
     */
    private var nextFlightMs = MathUtil.randomRange(FIRST_FLIGHT_MIN_MS, FIRST_FLIGHT_MAX_MS)

    /**
     * Ticks before the art loads, or while a plane is up, leave the countdown alone, so only idle,
     * loaded time counts.
     */
    private val tickListener = EventListener<DeltaEvent?> { e ->
        if (plane != null || spriteTree == null) return@EventListener
        nextFlightMs -= (e?.delta as? Long ?: 0L)
        // Example: a first wait of 4200 ms with 16 ms ticks runs out on the 263rd tick, at -8 ms.
        if (nextFlightMs <= 0) launch()
    }

    init {
        addPart(flights)
    }

    fun getSpriteTree(): SpriteTree? = spriteTree

    override fun doAttach() {
        getContext().tickEvent.add(tickListener)
        // A load that has finished or is still running skips this; a failed load leaves both
        // fields null, so the next attach retries.
        if (spriteTree != null || loadTask != null) return
        val task = SpriteTreeDiskLoadTask(getLandscape().renderer, PATH, 2)
        task.onFinishSignal.addOnce {
            loadTask = null
            if (task.isSuccess && !isDisposed) spriteTree = task.tree else Logger.warning("planes art not loaded, path=$PATH")
        }
        loadTask = task
        task.start()
    }

    override fun doDetach() {
        getContext().tickEvent.remove(tickListener)
    }

    private fun launch() {
        val plane = Plane(SYMBOL_ID)
        flights.addPart(plane)
        this.plane = plane
        val actor = plane.getActor()
        // Each direction has even odds; the sign of vx carries it, and the art is mirrored for
        // leftward flight.
        val rightward = MathUtil.randomRange(0f, 1f) < 0.5f
        actor.vx = MathUtil.randomRange(MIN_SPEED, MAX_SPEED) * if (rightward) 1 else -1
        actor.setFlipX(!rightward)
        actor.setWorldY(getLandscapeView().getHorizonY())
        val script = PlaneTakeoff(plane)
        // a flight cancelled with the landscape lands nowhere
        script.onFinishCallback = Script.Callback { if (!it.isCancelled) land(plane) }
        plane.setScript(script)
    }

    private fun land(plane: Plane) {
        this.plane = null
        // A new wait of 20 to 60 seconds; the tick listener sees plane as null and counts this
        // down.
        nextFlightMs = MathUtil.randomRange(FLIGHT_INTERVAL_MIN_MS, FLIGHT_INTERVAL_MAX_MS)
        getContainer().removeChild(plane.getActor())
        flights.removePart(plane)
        plane.dispose()
    }

    override fun doDispose() {
        loadTask?.cancel()
        spriteTree?.dispose()
        // Nulling the tree after release means later ticks find no art and launch no plane.
        spriteTree = null
    }

    private companion object {
        const val PATH = "landscape/share/planes"
        const val SYMBOL_ID = "Boing1"
        const val MIN_SPEED = 180f
        const val MAX_SPEED = 260f
        const val FIRST_FLIGHT_MIN_MS = 3000f
        const val FIRST_FLIGHT_MAX_MS = 10000f
        const val FLIGHT_INTERVAL_MIN_MS = 20000f
        const val FLIGHT_INTERVAL_MAX_MS = 60000f
    }
}
