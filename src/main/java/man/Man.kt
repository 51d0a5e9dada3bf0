/*
 * A man keeps his position in street units and copies it into the actor's world position, scaled
 * by the street life's vector scale. He faces the way he last moved along x. tick advances his
 * current script, if he has one, and running a new script cancels the old one.
 */
package man

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import script.Script
import street.StreetLife
import street.StreetLocation

/**
 * A man of the street life: [kind] picks his look from the men's art; he stands where he was put
 * ([setLocation], in units) and walks by the script he runs, at his walk speed in units a
 * millisecond.
 */
class Man(val streetLife: StreetLife, val kind: Int, content: DisplayObject) {
    /**
     * The content is wrapped in a new container that the actor owns.
     */
    val actor = Actor(DisplayObjectContainer().apply { addChild(content) })

    var x = 0f
        private set
    var z = 0f
        private set

    var walkSpeed = 0.05f
        private set

    var script: Script? = null
        private set

    fun setWalkSpeed(value: Float) {
        walkSpeed = value
    }

    fun setLocation(x: Float, z: Float) {
        // Flips only when x changes: moving to a smaller x faces left, and a move along z alone
        // keeps the facing.
        if (x != this.x) actor.setFlipX(x < this.x)
        this.x = x
        this.z = z
        val s = streetLife.getVectorScale()
        // With a scale of 2 and x of 10, the world x is 20; z maps to world y.
        actor.setWorldX(x * s)
        actor.setWorldY(z * s)
    }

    /**
     * A new copy on each call, so changing it does not move the man.
     */
    fun getLocation(): StreetLocation = StreetLocation().also {
        it.x = x
        it.z = z
    }

    fun runScript(script: Script) {
        // The old script is cancelled before the new one is stored and started.
        this.script?.cancel()
        this.script = script
        script.start()
    }

    /**
     * @param dt milliseconds passed
     */
    fun tick(dt: Long) {
        script?.tick(dt)
    }
}
