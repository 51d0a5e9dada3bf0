/*
 * An actor for one sea animal. prepare or moveTo picks its screen x, distance and size, begin
 * starts a SurfaceScript, and the script calls place on every tick to move the animal along its
 * arc. A listener on the part's context tick event drives the script, and it unregisters itself
 * once the animal has no parent or the part is disposed. When the script finishes, the animal
 * removes that listener and takes itself off its parent.
 */
package ocean.life

import clock.TimeSettings
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import script.Script
import util.DirectionUtil
import util.FloatRange
import util.MathUtil
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

/**
 * A whale or a dolphin of an [OceanLifePart]: the art of its name in the part's sprite tree, at a
 * distance on the sea ([worldZ], metres). It comes up out of the water and goes down again (its
 * [SurfaceScript]) and then leaves the part.
 */
class AnimalBase(val part: OceanLifePart, val animalName: String, val info: AnimalInfo) : Actor(createContent(part, animalName)) {
    /**
     * Setting the direction also mirrors the art: LEFT flips it on x.
     */
    var direction: Int = DirectionUtil.RIGHT
        set(value) {
            field = value
            setFlipX(value == DirectionUtil.LEFT)
        }

    var screenX: Float
        get() = getWorldX()
        set(value) = setWorldX(value)

    /**
     * Whether the animal's script runs with the landscape's ticks.
     */
    var playSimulation = false

    private var sizeScale = 1f
    private var script: Script? = null

    private val tickListener = object : EventListener<DeltaEvent?> {
        override fun onEvent(value: DeltaEvent?) {
            if (parent == null || part.isDisposed) {
                part.getContext().tickEvent.remove(this)
                return
            }
            // A missing event, or a delta that is not a Long, counts as zero time.
            val dt = value?.delta as? Long ?: 0L
            // Ticks reach the script only while playSimulation is on, scaled by the time scale.
            // For example, a 16 ms tick with timeScale 2 gives the script 8 ms.
            if (playSimulation) script?.tick((dt / TimeSettings.timeScale).toLong())
        }
    }

    init {
        name = animalName
    }

    fun scaleBy(factor: Float) {
        // Multiplies into the current size, so repeated calls compound; a later prepare overwrites
        // the result.
        sizeScale *= factor
    }

    /**
     * Picks where the animal comes up: somewhere in view, at a distance of its info's range,
     * heading either way, at a size of its info's range.
     */
    fun prepare() {
        direction = if (Random.nextBoolean()) DirectionUtil.LEFT else DirectionUtil.RIGHT
        screenX = MathUtil.randomRange(0f, part.getLandscapeView().getViewportWidth())
        worldZ = randomIn(info.maxDistance)
        sizeScale = randomIn(info.startScaleRange)
    }

    /**
     * Puts the animal near a place: a little aside by up to [spread] of its length, and of
     * distance.
     */
    fun moveTo(x: Float, z: Float, spread: Float) {
        // The x offset is in screen pixels. For example, spread 0.5 at 20 pixels per metre moves
        // the animal by up to 0.5 × 4 m × 20 = 40 px. The distance varies by up to ±spread of
        // itself.
        screenX = x + MathUtil.randomRange(-spread, spread) * LENGTH * part.water.pixelsPerMetre(z)
        worldZ = z * (1 + MathUtil.randomRange(-spread, spread))
    }

    /**
     * Starts the animal's rise and dive with the landscape's ticks.
     */
    fun begin() {
        playSimulation = true
        runScript(SurfaceScript(this))
    }

    fun runScript(value: Script) {
        script?.dispose()
        script = value
        value.onFinishCallback = Script.Callback { leave() }
        part.getContext().tickEvent.add(tickListener)
        value.start()
    }

    private fun leave() {
        part.getContext().tickEvent.remove(tickListener)
        parent?.removeChild(this)
    }

    /**
     * Places the animal at [t] (0 to 1) of its rise and dive: it comes up from
     * [AnimalInfo.initialHeightMult] of its height under the surface, reaches
     * [AnimalInfo.verticalOffset] heights above it halfway and ends at
     * [AnimalInfo.endHeightMult], going forward by [AnimalInfo.endDirection] of its length.
     */
    fun place(t: Float, startX: Float) {
        val water = part.water
        // The distance is clamped to at least 1 metre before the water's scale, surface and pixel
        // size are read.
        val scale = water.scaleAt(max(worldZ, 1f)) * sizeScale
        scaleX = scale
        scaleY = scale
        val height = HEIGHT * scale
        // The depth blends linearly from initialHeightMult to endHeightMult, and the sine arc adds
        // up to verticalOffset heights at t 0.5 and nothing at the ends. For example, with initial
        // 1, end 1 and offset 2, the animal sits one height under at both ends and one height
        // above halfway.
        val under = info.initialHeightMult * (1 - t) + info.endHeightMult * t
        val arc = info.verticalOffset * sin(PI * t).toFloat()
        setWorldY(water.surfaceY(max(worldZ, 1f)) + (under - arc) * height)
        val forward = info.endDirection * LENGTH * water.pixelsPerMetre(max(worldZ, 1f)) * t
        // Forward motion goes right when facing RIGHT and left otherwise, measured from the x the
        // script captured at its start.
        screenX = startX + if (direction == DirectionUtil.RIGHT) forward else -forward
    }

    /**
     * The animal's rise out of the water and its dive, over [AnimalInfo.endAnimTime] seconds.
     */
    open class SurfaceScript(val animal: AnimalBase) : Script() {
        private var elapsed = 0L
        private var startX = 0f
        /**
         * Milliseconds from endAnimTime seconds, using its absolute value with a minimum of 0.5 s.
         * For example, 2.5 gives 2500 ms, and 0.2 or -0.2 give 500 ms.
         */
        private val duration = (DURATION_MS * max(abs(animal.info.endAnimTime), MIN_TIME)).toLong()

        override fun doStart() {
            startX = animal.screenX
            animal.place(0f, startX)
        }

        override fun doTick(delta: Long) {
            elapsed += delta
            // t is capped at 1, so the last tick places the animal exactly at the end before
            // finish.
            val t = (elapsed.toFloat() / duration).coerceAtMost(1f)
            animal.place(t, startX)
            onPlace(t)
            if (t >= 1f) finish()
        }

        protected open fun onPlace(t: Float) {}
    }

    /**
     * The first dolphin of a landscape: as it rises it fades in from the sea.
     */
    class SmoothIntroScript(animal: AnimalBase) : SurfaceScript(animal) {
        override fun onPlace(t: Float) {
            // Opacity reaches 1 at 30% of the rise; for example, t 0.15 gives 0.5.
            animal.alpha = (t / FADE_PART).coerceAtMost(1f)
        }
    }

    companion object {
        const val LENGTH = 4f
        const val HEIGHT = 10f
        const val DURATION_MS = 1000f
        const val MIN_TIME = 0.5f
        const val FADE_PART = 0.3f

        private fun randomIn(range: FloatRange): Float = MathUtil.randomRange(range.min, range.max)

        /**
         * Uses the named art from the part's sprite tree, or an empty container with that name
         * when there is none, so the actor always has content.
         */
        private fun createContent(part: OceanLifePart, name: String): DisplayObject {
            val art = part.spriteTree.findDisplayObject(name)
            if (art != null) return art
            val c = DisplayObjectContainer()
            c.name = name
            return c
        }

        /**
         * A kind of animal: [baseSpeed] the mean seconds between two groups, [maxDistance] the
         * distances in metres it comes up at, [startScaleRange] its sizes.
         */
        class AnimalInfo(
            val baseSpeed: Float,
            val maxDistance: FloatRange,
            val creationChance: Int,
            val verticalOffset: Float,
            val endDirection: Float,
            val endAnimTime: Float,
            val startScaleRange: FloatRange,
            val endHeightMult: Float,
            val initialHeightMult: Float
        )
    }
}
