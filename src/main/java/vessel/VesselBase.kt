/*
 * Moves one vessel's art across an OceanLifePart's sea. start places it by spawnMode and
 * subscribes tickListener to the context's tick; each tick moves screenX by the course speed
 * turned into view pixels at the current worldZ, drifts worldZ by the info's direction and calls
 * layout to scale and seat the art on the Water surface. leave unsubscribes, removes and disposes
 * the vessel once progress reaches 1 or its part is gone. Subclasses change the speed factor, the
 * rocking period, layout or the whole tick, and everything else reads the shared Water and view
 * measures at the vessel's own distance.
 */
package vessel

import clock.TimeSettings
import ocean.life.OceanLifePart
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import util.DirectionUtil
import util.FloatRange
import util.MathUtil
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

/**
 * A vessel on the sea of an [OceanLifePart]: the art of its name in the part's sprite tree,
 * sailing at its distance ([worldZ], in metres) along the view, the way its [direction] says, at
 * its course speed ([VesselInfo.maxDistance], metres a minute). Once [start]ed it moves with the
 * landscape's ticks and leaves the part when it is out of view.
 */
open class VesselBase(val part: OceanLifePart, val vesselName: String, val info: VesselInfo) :
    Actor(createContent(part, vesselName)) {

    /**
     * The starting direction is a coin flip per vessel; the setter keeps the art mirrored for
     * leftward travel, and init mirrors it once more because a property initialiser does not run
     * the setter.
     */
    var direction: Int = if (Random.nextBoolean()) DirectionUtil.LEFT else DirectionUtil.RIGHT
        set(value) {
            field = value
            setFlipX(value == DirectionUtil.LEFT)
        }

    /**
     * The x in the part's container.
     */
    var screenX: Float
        get() = getWorldX()
        set(value) = setWorldX(value)

    /**
     * Where [start] puts the vessel; null keeps it where it was placed.
     */
    var spawnMode: SpawnMode? = null

    /**
     * How far the vessel is along its way across the view, 0 at the edge it comes from to 1 at
     * the other.
     */
    val progress: Float
        get() {
            val margin = margin()
            // With a 1000 px view and a 50 px margin, screenX 1050 gives p = 1, so a right-goer is
            // done while a left-goer, which spawns there, is at 0; screenX 500 gives 0.5 either
            // way.
            val p = (screenX + margin) / (viewWidth() + 2 * margin)
            return if (direction == DirectionUtil.RIGHT) p else 1 - p
        }

    var isStarted = false
        private set

    private var animated = true

    /**
     * Seconds the vessel has been on the sea, for its rocking.
     */
    protected var age = 0f

    private val tickListener = EventListener<DeltaEvent?> { e ->
        val dt = e?.delta as? Long ?: 0L
        // Tick deltas arrive in ms (a delta that is not a Long counts as 0) and are divided by
        // TimeSettings.timeScale: at timeScale 2 a 100 ms tick moves the vessel 0.05 s worth.
        tickVessel(dt / 1000f / TimeSettings.timeScale)
    }

    init {
        name = vesselName
        // The distance in metres is drawn uniformly from the info's sizeRange, so vessels of one
        // kind show at varied sizes and speeds.
        worldZ = MathUtil.randomRange(info.sizeRange.min, info.sizeRange.max)
        setFlipX(direction == DirectionUtil.LEFT)
        // The vessel is laid out again each time it is added to the stage, since its scale and y
        // depend on the view.
        getOnAddedToStage().add { layout() }
    }

    /**
     * The rocking vessel's art bobs on the waves; a still one does not.
     */
    fun setAnimated(value: Boolean) {
        animated = value
    }

    /**
     * Puts the vessel where its [spawnMode] says (anywhere in view, or just out of view on the
     * side it comes from) and sets it going.
     */
    fun start() {
        // A second start neither moves the vessel nor adds the tick listener twice.
        if (isStarted) return
        isStarted = true
        val margin = margin()
        when (spawnMode) {
            // LANDSCAPE puts the vessel anywhere across the view; every other mode puts it one
            // margin beyond the edge it comes from, so it sails in; null keeps the screenX the
            // caller set.
            SpawnMode.LANDSCAPE -> screenX = MathUtil.randomRange(0f, viewWidth())
            null -> {}
            else -> screenX = if (direction == DirectionUtil.RIGHT) -margin else viewWidth() + margin
        }
        // Laid out before the first tick so scale and y are right from the first frame.
        layout()
        part.getContext().tickEvent.add(tickListener)
    }

    /**
     * Seconds the vessel takes to cross the view.
     */
    fun spawnWidth(): Float = (viewWidth() + 2 * margin()) / max(pixelsPerSecond(), MIN_SPEED)

    /**
     * The vessel's speed is its course speed times this.
     */
    protected open fun speedFactor(): Float = 1f

    /**
     * View pixels a second the vessel moves.
     */
    fun pixelsPerSecond(): Float = metresPerSecond() * part.water.pixelsPerMetre(worldZ)

    /**
     * maxDistance is metres a minute with its sign dropped: 120 gives 2 m/s before speedFactor. At
     * worldZ 1000 in a 1000 px view that is 2 px/s, and spawnWidth gives (1000 + 2 * 50) / 2 = 550
     * s.
     */
    private fun metresPerSecond(): Float = abs(info.maxDistance) / 60f * speedFactor()

    protected open fun tickVessel(seconds: Float) {
        // A vessel taken off its parent elsewhere, or whose part was disposed, unsubscribes on its
        // next tick instead of moving.
        if (parent == null || part.isDisposed) {
            stop()
            return
        }
        age += seconds
        val dx = pixelsPerSecond() * seconds
        // vx holds this tick's signed step in pixels, not a speed per second.
        vx = if (direction == DirectionUtil.RIGHT) dx else -dx
        screenX += vx
        // the course turns towards or away from the viewer by the info's direction
        worldZ = max(MIN_DISTANCE, worldZ + info.direction * metresPerSecond() * seconds)
        // worldZ has just been floored at MIN_DISTANCE (50 m), so a vessel heading towards the
        // viewer never reaches the divisions by zero distance in Water.
        layout()
        // progress is read after the move, so the vessel leaves on the tick its far margin is
        // passed.
        if (progress >= 1f) leave()
    }

    /**
     * Scales and places the vessel on the sea surface at its distance.
     */
    open fun layout() {
        // Until the part is attached nothing is placed; scale and y both come from the Water part.
        if (!part.isAttached) return
        val water = part.water
        val scale = water.scaleAt(worldZ)
        scaleX = scale
        scaleY = scale
        // The bob is 2 px before scaling, a sine of age over bobPeriod: with the 4 s period the
        // offset is +2 px times scale at age 1 s and -2 at 3 s; verticalOffset is scaled too.
        val bob = if (animated) BOB_PX * sin(2 * PI * age / bobPeriod()).toFloat() else 0f
        setWorldY(water.surfaceY(worldZ) + (bob + info.verticalOffset) * scale)
    }

    /**
     * Subclasses override this period to rock faster or slower.
     */
    protected open fun bobPeriod(): Float = 4f

    /**
     * Takes the vessel off the sea.
     */
    fun leave() {
        // The tick listener goes first, so no later tick reaches an actor that has been removed
        // and disposed.
        stop()
        parent?.removeChild(this)
        dispose()
    }

    private fun stop() {
        part.getContext().tickEvent.remove(tickListener)
    }

    /**
     * Half the vessel's length in view pixels: it is out of view once that far beyond an edge.
     */
    private fun margin(): Float = LENGTH / 2 * part.water.pixelsPerMetre(worldZ)

    private fun viewWidth(): Float = part.getLandscapeView().getViewportWidth()

    companion object {
        // LENGTH is the one length in metres used for every vessel's margin and crossing time: at
        // 2 px a metre the margin is 100 px.
        const val LENGTH = 100f
        const val MIN_DISTANCE = 50f
        const val MIN_SPEED = 0.01f
        const val BOB_PX = 2f

        val speedModel = SpeedModel()

        // Uses the art named like the vessel from the part's sprite tree, or an empty container of
        // that name when there is none, so a vessel without art still moves but shows nothing.
        private fun createContent(part: OceanLifePart, name: String): DisplayObject {
            val art = part.spriteTree.findDisplayObject(name)
            if (art != null) return art
            val c = DisplayObjectContainer()
            c.name = name
            return c
        }

        enum class SpawnMode {
            LANDSCAPE,
            OFFSCREEN_INSTANT,
            OFFSCREEN_DELAYED,
            OFFSCREEN_LANDSCAPE,
        }

        /**
         * A kind of vessel: [baseSpeed] the mean seconds between two of them, [maxDistance] its
         * course speed in metres a minute, [sizeRange] the distances in metres it sails at,
         * [direction] how much its course turns towards (negative) or away from the viewer.
         */
        open class VesselInfo(
            val baseSpeed: Float,
            maxDistance: Float,
            sizeRange: FloatRange,
            val verticalOffset: Float = 0f,
            val creationChance: Int = 0,
            val silhouetteIndex: Int = 0,
            val direction: Float = 0f
        ) {
            /**
             * maxDistance is read on every tick, so setMaxDistance changes the speed of vessels
             * already on the sea; sizeRange is read only when a vessel is made and by SpeedModel.
             */
            private var maxDistanceValue = maxDistance
            private var sizeRangeValue = sizeRange

            val maxDistance: Float
                get() = maxDistanceValue
            val sizeRange: FloatRange
                get() = sizeRangeValue

            fun setMaxDistance(value: Float) {
                maxDistanceValue = value
            }

            fun setSizeRange(value: FloatRange) {
                sizeRangeValue = value
            }
        }

        class SpeedModel {
            /**
             * Seconds a vessel of the info takes to cross the view at the middle of its distances
             * (the view spans about as many metres as the distance).
             */
            fun computeSpeed(info: VesselInfo): Float {
                // LENGTH adds the two half-length margins: sizeRange 200..400 and maxDistance 120
                // give (300 + 100) * 60 / 120 = 200 s; a course speed of 0 is floored at
                // MIN_SPEED, giving a very long time rather than a division by zero.
                val distance = (info.sizeRange.min + info.sizeRange.max) / 2
                return (distance + LENGTH) * 60f / max(abs(info.maxDistance), MIN_SPEED)
            }
        }
    }
}
