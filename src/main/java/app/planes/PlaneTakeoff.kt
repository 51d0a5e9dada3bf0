/*
 * Moves a plane across the viewport through a ground roll and then a tilted climb, with a looping
 * engine sound that pans and fades with position. onStart places the actor off-screen on its entry
 * side and starts the sound. Each onUpdate moves the actor from scaled wall-clock time: the
 * running state moves it horizontally until it passes flyThreshold, and the flying state tilts,
 * climbs and finishes once it is far enough past the opposite edge. Speed grows only while x is
 * between minX and maxX.
 */
package app.planes

import util.MathUtil
import app.task.SoundInstance
import app.task.SoundPool
import audio.SoundPlayer
import clock.TimeSettings
import app.util.nowMillis
import rs.lib.mp.event.Event
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class PlaneTakeoff(plane: Plane) : PlaneBehavior(plane) {

    /**
     * This is the viewport width, not the plane's, and it is read once at construction.
     */
    private val planeWidth = plane.getLandscapeView().getViewportWidth()

    private var tilt = 0f
    private var rollDistance = 0f
    private var speedLimit = 100f

    /**
     * NaN means unset, so onStart picks a random value between -700 and -300.
     */
    private var flyThreshold = Float.NaN

    private var engineSound: SoundInstance? = null

    private var minX = 0f
    private var maxX = 100f

    private var state: String = "running"

    fun setFlyThreshold(threshold: Float) {
        flyThreshold = threshold
    }

    override fun onStop() {
        engineSound?.pause()
        engineSound = null
    }

    override fun onPausedChanged(value: Boolean) {
        super.onPausedChanged(value)
        if (!value) {
            lastTime = nowMillis()
        }
        engineSound?.setMuted(value)
    }

    override fun onStart() {
        lastTime = nowMillis()
        if (flyThreshold.isNaN()) {
            flyThreshold = MathUtil.randomRange(-700f, -300f)
        }
        val actor = actor
        // Three seconds of travel: with vx 200, rollDistance is 600, so a rightward plane starts
        // at x -600 and a leftward one at the viewport width plus 600.
        rollDistance = abs(actor.vx) * 3000f / 1000f
        actor.setWorldX(if (actor.vx > 0) -rollDistance else planeWidth + rollDistance)
        val soundManager = plane.getContext().model as SoundPlayer
        val sound = SoundPool.createSound(soundManager, "airport/jet_loop.ogg")
        // A sound started while paused begins muted.
        sound.setMuted(isPaused)
        sound.start()
        engineSound = sound
    }

    override fun onUpdate(event: Event) {
        val gravityScale = plane.getActor().gravityScale
        val actor = actor
        val now = nowMillis()
        // Scaled wall-clock time is used instead of ticker delta, so lastTime is reset on start
        // and on resume to avoid a jump.
        val dt = (now - lastTime) / TimeSettings.timeScale
        lastTime = now
        // dx measures progress past the viewport centre along the direction of travel. It is
        // mirrored for leftward planes: with width 1000 and x 1400, dx is -900.
        var dx = actor.getWorldX() - planeWidth / 2
        if (actor.vx < 0) {
            dx = -dx
        }
        val dxAbs = abs(dx)
        val planeWidth2 = planeWidth / 2
        val stepX: Float
        val dy: Float
        if (state == "running") {
            stepX = actor.vx * dt / 1000f
            dy = 0f
            // With width 1000 and threshold -500, a rightward plane lifts off once x passes 0.
            if (dx > flyThreshold) {
                state = "flying"
            }
        } else if (state == "flying") {
            // With width 1000 and rollDistance 600, a rightward plane finishes once x passes 1600.
            if (dx > rollDistance + planeWidth2) {
                finish()
                return
            }
            // The tilt step is per update, not per unit of time, so tilt magnitude passes 0.3
            // after about 115 updates.
            var tiltSpeed = (PI).toFloat() / 1200f
            if (actor.vx > 0) {
                tiltSpeed = -tiltSpeed
            }
            // Tilt only grows while its magnitude is under 0.3. For rightward travel tiltSpeed is
            // negative, so the magnitude is compared.
            if (abs(tilt) < 0.3f) {
                tilt += tiltSpeed
            }
            actor.rotation = tilt
            val step = (actor.vx * dt / 1000f).toDouble()
            // Tilt and step always have opposite signs, so dy is negative in both directions.
            dy = (step * sin(tilt.toDouble())).toFloat()
            stepX = (cos(tilt.toDouble()) * step).toFloat()
            actor.vy += (-300f * dt / 1000f) * gravityScale
        } else {
            throw IllegalStateException("Unexpected state=${state}")
        }
        val x = actor.getWorldX() + stepX
        actor.setWorldX(x)
        actor.setWorldY(actor.getWorldY() + dy)
        // At dt 16 and gravityScale 1 this gives 0.735. The speed magnitude grows, making vx more
        // negative for leftward planes.
        val maxAcc = dt * 45.9375f / 1000f * gravityScale
        if (x > minX && x < maxX) {
            if (actor.vx < 0) actor.vx -= maxAcc else actor.vx += maxAcc
        }
        val sound = engineSound
        if (sound != null) {
            // panning
            val f = actor.getWorldX() / planeWidth
            // Pan runs from -1 at the left edge to 1 at the right edge, and goes beyond that range
            // off-screen.
            val panning = 2 * f - 1
            // muting
            var volume = 1f
            if (dxAbs > planeWidth2) {
                // Uses dxAbs from before this frame's move. With width 1000 and rollDistance 600,
                // a dxAbs of 800 gives volume 1 - 300/600 = 0.5.
                volume *= 1 - (dxAbs - planeWidth2) / rollDistance
            }
            sound.setPan(panning)
            sound.setVolume(volume)
        }
    }

    fun setMinX(x: Float) {
        minX = x
    }

    fun setMaxX(x: Float) {
        maxX = x
    }

    fun setSpeedLimit(limit: Float) {
        speedLimit = limit
    }
}
