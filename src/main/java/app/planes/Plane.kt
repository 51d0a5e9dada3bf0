/*
 * Loads a plane symbol from the planes part's sprite tree, wraps it in an Actor inside the planes
 * container, and keeps its lights in step with the scene's night state. doAttach finds the symbol,
 * caches its named children and registers the flip listener, while createViews hooks the tick
 * listener that advances the actor and any script each frame. updateLights runs at the end of
 * attach, on light or full context deltas, and on every horizontal flip. The loaded flag guards
 * ticking and relighting, because attach returns early when the symbol is missing.
 */
package app.planes

import color.ColorTransform
import context.ContextDelta as Delta
import landscape.LandscapePart
import rs.lib.mp.event.DeltaEvent
import script.Script
import app.util.Analytics
import clock.TimeSettings
import app.util.Logger
import app.util.nowMillis
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Image as Sprite

/**
 * symbolId is the name looked up in the sprite tree, and isBoing1 compares it against one fixed
 * id.
 */
class Plane(private val symbolId: String) : LandscapePart() {
    /**
     * Assigned only in doAttach once the symbol is found, so getActor and flipSkin throw if called
     * before that.
     */
    private lateinit var actor: Actor
    private var content: DisplayObject? = null
    private val loaded get() = content != null
    private var script: Script? = null

    private lateinit var body: Sprite
    private var top: DisplayObject? = null
    private var topOverlay: DisplayObject? = null
    private var topLight: DisplayObject? = null
    private var tailSpot: DisplayObject? = null
    private var cabinLight: Sprite? = null
    private lateinit var closeWingLight: Sprite

    private val flipListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            updateLights()
        }
    }

    private val tickListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            // Without a symbol there is no actor to tick.
            if (!loaded) return
            // The same delta is passed to both the actor and the script, and the cast requires the
            // ticker to send DeltaEvent values holding a Long.
            val dt = (value as DeltaEvent).delta as Long
            if (!Analytics.enabled) {
                // blinks the top light
                val container = actor.content as DisplayObjectContainer
                val light = container.getChildByNameOrNull("topLight_mc") ?: error("Required value was null.")
                // With timeScale 1, the light is shown for 50 ms out of every 1000: at 12030 ms it
                // is visible, and at 12080 ms it is hidden.
                light.visible = nowMillis().toDouble() / TimeSettings.timeScale % 1000 < 50
            }
            actor.tick(dt)
            script?.tick(dt)
        }
    }

    /**
     * Reached through the parent's parent, the same path doAttach uses.
     */
    val planesPart: PlanesPart get() = requireParent().parent as PlanesPart

    /**
     * Recurses into every nested container and sets scaleX on children named label to 1 when the
     * actor is flipped and to -1 otherwise. A tailLabel applies the same value to its inner label,
     * or to itself when it has none.
     */
    private fun applyFlip(container: DisplayObjectContainer) {
        for (child in container.children) {
            if (child.name == "label") {
                child.scaleX = if (actor.isFlipX()) 1f else -1f
            }
            if (child.name == "tailLabel") {
                val tailLabel = child as DisplayObjectContainer
                val label = tailLabel.getChildByNameOrNull("label") ?: tailLabel
                label.scaleX = if (actor.isFlipX()) 1f else -1f
            }
            if (child is DisplayObjectContainer) {
                applyFlip(child)
            }
        }
    }

    /**
     * Does nothing if the symbol was never loaded, and throws if the content has no display
     * parent.
     */
    override fun doDetach() {
        val content = content ?: return
        val parent = content.parent ?: error("Required value was null.")
        parent.removeChild(content)
    }

    override fun onUpdate(delta: Delta) {
        // Any other kind of delta does not affect the lighting.
        if (!delta.all && !delta.light) return
        updateLights()
    }

    override fun doPlay(play: Boolean) {
        script?.setPlay(play)
    }

    fun flipSkin() {
        val container = actor.content as DisplayObjectContainer
        val skin = container.getChildByNameOrNull("skin")
        if (skin is DisplayObjectContainer) {
            applyFlip(skin)
        }
    }

    fun getActor(): Actor {
        return actor
    }

    fun isBoing1(): Boolean {
        return symbolId == "Boing1"
    }

    /**
     * The play flag is copied before start, so the new script begins in the part's current play
     * state.
     */
    fun setScript(script: Script) {
        this.script?.dispose()
        this.script = script
        script.setPlay(isPlay())
        script.start()
    }

    fun setTopOverlay(overlay: DisplayObject?) {
        topOverlay = overlay
    }

    /**
     * First applies material light at 200 to the body, top, overlay and skin. Then the lights that
     * are lit only at night are shown or hidden, tinted by the same "light" transform.
     */
    fun updateLights() {
        if (!loaded) return
        val container = actor.content as DisplayObjectContainer
        val lit = getContext().light.isNight()
        applyLight(body, 200f)
        top?.let { applyLight(it, 200f) }
        topOverlay?.let { applyLight(it, 200f) }
        container.getChildByNameOrNull("skin")?.let { applyLight(it, 200f) }

        val fs = ColorTransform.create()
        getContext().fillColorTransform(fs, 200f, "light")
        topLight?.let {
            it.visible = lit
            if (lit) {
                DisplayUtil.applyColorTransform(it, fs)
            }
        }
        tailSpot?.let { dob ->
            dob.visible = lit
            // The tail spot container needs both light_mc and mask_mc. Both are hidden every time,
            // so only the container's own visibility follows night.
            val spot = dob as DisplayObjectContainer
            val light = spot.getChildByNameOrNull("light_mc") ?: error("Required value was null.")
            val mask = spot.getChildByNameOrNull("mask_mc") ?: error("Required value was null.")
            light.visible = false
            mask.visible = false
        }
        cabinLight?.let {
            it.visible = lit
            if (lit) {
                applyMaterialLight(it, 200f, "light")
            }
        }
        closeWingLight.visible = lit
        // The wing light colour depends on flip direction, which is why flipListener relights. The
        // colour is multiplied by the light transform, so the tint follows scene lighting.
        val color = if (!actor.isFlipX()) 0xff00 else 0xff0000
        val fs2 = ColorTransform.create()
        ColorTransform.setColor(fs2, color)
        ColorTransform.multiply(fs2, fs, fs2)
        DisplayUtil.applyColorTransform(closeWingLight, fs2)
    }

    override fun createViews() {
        // Paired with the removal in doDispose.
        getContext().tickEvent.add(tickListener)
    }

    override fun doAttach() {
        val parent = parent ?: error("Required value was null.")
        val planesPart = parent.parent as PlanesPart
        // A missing sprite tree is an error. A missing symbol, below, is only logged and leaves
        // the plane unloaded.
        val spriteTree = planesPart.getSpriteTree()
            ?: throw RuntimeException("PlanePart exists while planes sprite-tree is not loaded yet")
        val dob = spriteTree.findDisplayObject(symbolId)
        if (dob == null) {
            Logger.log("PlanePart.doAttachDob() failed to create dob, symbolId=$symbolId")
            return
        }
        actor = Actor(dob)
        actor.data = this
        val container = dob as DisplayObjectContainer
        content = dob
        // body_mc and closeWingLight_mc are cast as non-null, so the symbol must contain both. The
        // other children may be absent.
        body = container.getChildByNameOrNull("body_mc", true) as Sprite
        top = container.getChildByNameOrNull("top", true)
        topLight = container.getChildByNameOrNull("topLight_mc", true)
        tailSpot = container.getChildByNameOrNull("tailSpot_mc", true)
        cabinLight = container.getChildByNameOrNull("cabinLight_mc", true) as Sprite?
        closeWingLight = container.getChildByNameOrNull("closeWingLight_mc", true) as Sprite
        val light = container.getChildByNameOrNull("topLight_mc", true)
            ?: error("Required value was null.")
        light.visible = !light.visible
        actor.setWidth(body.width)
        planesPart.getContainer().addChild(actor)
        // Both wing and cabin lights start hidden until updateLights decides from night state.
        closeWingLight.visible = false
        cabinLight?.visible = false
        actor.onFlipX.add(flipListener)
        updateLights()
    }

    override fun doDispose() {
        getContext().tickEvent.remove(tickListener)
        script?.dispose()
        script = null
    }
}
