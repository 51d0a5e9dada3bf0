/*
 * Draws a landscape ground part whose look follows the current season, and can pass pointer input
 * on to listeners. Two paths run updateSnowVisibility: season changes through onUpdate, and
 * attachment through doAttach. When the container has a separate snow child, updateSnowVisibility
 * toggles that child and relights the body. When it has none, it recolors the whole display object
 * with the ground or snow material. The alpha, ground name and forced-snow setters take effect at
 * the next attach or season update. The interactive flag and hit rectangle are read only in
 * doAttach, so set them before attaching.
 */
package seasons

import context.ContextDelta
import interaction.InteractionController
import landscape.LandscapePart
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.RsEvent

open class SeasonalGround(name:String, height:Float): LandscapePart(name) {

    var interactive = false
    private var snowForced = false
    var snowOnWinter = false
    private var hitRect: Rectangle2? = null
    private val dispatcher = Signal<RsEvent>()
    private var groundName = "ground"
    private var groundAlpha = Float.NaN
    private val interactionController = InteractionController()
    /**
     * Forwards every event from the interaction controller to this part's own signal, so listeners
     * subscribe through getEventDispatcher and not to the display object.
     */
    private val hitListener = object : InteractionController.Listener {
        override fun onEvent(event: RsEvent) {
            getEventDispatcher().dispatch(event)
        }
    }

    init {
        setHeight(height)
    }

    override fun onUpdate(delta: ContextDelta) {
        if (delta.all || delta.season) {
            updateSnowVisibility()
        }
    }

    protected open fun updateSnowVisibility() {
        val groundCache = displayObject
        if (groundCache == null) return

        var groundName = this.groundName
        // && binds tighter than ||, so forced snow applies in any season, and snowOnWinter counts
        // only in winter. For example, forced false, snowOnWinter true and season winter give the
        // "snow" material.
        var showSnow = snowForced || snowOnWinter && (getContext().getSeasonState().getSeasonId() == "winter")
        if (showSnow) {
            groundName = "snow"
        }

        val skyMc = getContainer()

        val snowMc = skyMc.getChildByNameOrNull("snow_mc")
            ?: skyMc.getChildByNameOrNull("snow")

        // With a separate snow child, visibility depends only on forced snow or winter. Neither
        // snowOnWinter nor the material name computed above is used in this branch.
        if (snowMc != null) {
            val groundMc = skyMc.getChildByNameOrNull("body_mc") ?: skyMc.getChildByNameOrNull("body") as DisplayObject
            val winter = getContext().getSeasonState().getSeasonId() == "winter"
            snowMc.visible = snowForced || winter
            if (!snowForced && !winter) {
                applyLight(groundMc, getDistance())
            } else {
                applyMaterialLight(snowMc, getDistance(), "snow")
                applyLight(groundMc, getDistance())
            }
        } else {
            // NaN means no alpha was set, so the object's own alpha is left as it is.
            if (!groundAlpha.isNaN()) {
                groundCache.alpha = groundAlpha
            }
            getContext().fillColorTransform(groundCache.requestColorTransform(), getDistance(), groundName)
            groundCache.applyColorTransform()
        }
    }

    fun getEventDispatcher(): Signal<RsEvent> {
        return dispatcher
    }

    fun setGroundAlpha(alpha: Float) {
        this.groundAlpha = alpha
    }

    fun setHitRect(value: Rectangle2?) {
        hitRect = value
    }

    fun setGroundName(value: String) {
        groundName = value
    }

    /**
     * Forces snow for the part
     */
    fun setSnowForced(value: Boolean) {
        this.snowForced = value
    }

    override fun doAttach() {
        val groundCache = displayObject
        if (groundCache == null) return

        with(groundCache) {
            if (this is DisplayObjectContainer) {
                isInteractive = this@SeasonalGround.interactive
                if (this@SeasonalGround.interactive) {
                    // The hit rectangle is copied only when one was set. The controller is
                    // attached only for interactive parts, and doDetach detaches it under the same
                    // flag.
                    this@SeasonalGround.hitRect?.let {
                        hitRect = it
                    }
                    interactionController.attach(this, hitListener)
                }
            }
            updateSnowVisibility()
        }
    }

    override fun doDetach() {
        if (interactive) {
            interactionController.detach()
        }
    }
}
