/*
 * Drives the look of a New Year tree display tree: at construction it looks up named children,
 * gives each ball a random color and sets up a garland controller. After that, everything is
 * recolored when the landscape context reports a light change or when the container is added to
 * the stage. updateColors is the single recoloring path. It also tracks day and night, starting
 * the tap detector on entering night and stopping it on leaving, and each tap toggles the night
 * star through the enabled flag. dispose removes the listener registrations made in init.
 */
package newyear

import color.ColorTransform as ColorTransformUtil
import context.ContextDelta as LandscapeContextDelta
import garland.GarlandController
import gesture.TapDetector
import landscape.LandscapeView
import random.RandomSource
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.RsEvent

class NewyearTreeController(private val landscapeView: LandscapeView, private val container: DisplayObjectContainer) {
    private val background: DisplayObject
    private val branches: DisplayObject
    private val starDay: DisplayObject
    private val starNight: DisplayObject
    /**
     * Passed unchanged to fillColorTransform; it stays NaN until setAmbientLevel is called, and a
     * new value only takes effect on the next updateColors.
     */
    private var ambientLevel = java.lang.Float.NaN
    private val ballsFront: DisplayObjectContainer
    private val ballsBack: DisplayObjectContainer
    private var garland: GarlandController
    private var isNight = false
    private val tmpPoint = Point3()
    /**
     * Toggled by each tap at night and used only to gate starNight visibility; it is not reset
     * when night ends.
     */
    private var enabled = true
    private val groundColorTransform: FloatArray = ColorTransformUtil.create()
    /**
     * Scratch transform reused on every updateColors call; at night branchTransform points at it,
     * so branches and balls share this one array.
     */
    private val tmpColorTransform: FloatArray = ColorTransformUtil.create()
    private val lightColorTransform: FloatArray = ColorTransformUtil.create()
    private var lightSwitchTween = TapDetector()

    /**
     * updateColors is not called from init, so this listener or a light delta produces the first
     * coloring.
     */
    private val addedToStageListener: EventListener<Any?> = EventListener { updateColors() }
    private val removedFromStageListener: EventListener<Any?> = EventListener { }
    private val deltaListener: EventListener<LandscapeContextDelta> =
        EventListener { delta: LandscapeContextDelta ->
            if (delta.all || delta.light) {
                updateColors()
            }
        }

    init {
        container.name = "newyearTree"
        background = container.getChildByName("background")
        branches = container.getChildByName("branches")
        starDay = container.getChildByName("starDay")
        starNight = container.getChildByName("starNight")
        // Both ball layers must be containers whose children are containers too, since
        // colorizeChildren casts each child.
        ballsFront = container.getChildByName("ballsFront") as DisplayObjectContainer
        ballsBack = container.getChildByName("ballsBack") as DisplayObjectContainer
        colorizeBalls()
        val garlandContainer = container.getChildByName("garland") as DisplayObjectContainer
        val context = landscapeView.getContext()
        garland = GarlandController(garlandContainer, context.tickEvent).also {
            it.setNewYearMonitor(context.newYearMonitor)
            it.intensity = 0.9f
            it.cycleDuration = 15000f
            it.setSectionCount(4)
        }
        // Removing a listener needs the same instance, which is why all three listeners are kept
        // as fields and removed again in dispose.
        context.onChange.add(deltaListener)
        container.getOnAddedToStage().add(addedToStageListener)
        container.getOnRemovedFromStage().add(removedFromStageListener)
        container.isInteractive = false
    }

    private fun playLightSwitchSound() {
        val soundPool = landscapeView.getContext().getSoundPool() ?: return
        // Only x is set; y and z keep their initial values because tmpPoint is written nowhere
        // else.
        tmpPoint.x = 0f
        val globalPoint = container.localToGlobal(tmpPoint)
        val lightSwitch: DisplayObject = checkNotNull(landscapeView.getContentContainer())
        val localPoint = lightSwitch.globalToLocal(globalPoint)
        // Maps x across the viewport to a pan from -1 to 1: with a width of 800 and x of 200,
        // 200/800*2-1 gives -0.5, and x of 400 gives 0.
        val pan = localPoint.x / landscapeView.getViewportWidth() * 2f - 1f
        soundPool.startSound("core/light_switch_1", 0.1f, pan, 0)
    }

    private fun colorizeBalls() {
        colorizeChildren(ballsFront)
        colorizeChildren(ballsBack)
    }

    private fun colorizeChildren(parent: DisplayObjectContainer) {
        var i = 0
        val n = parent.children.size
        while (i < n) {
            // Every child is cast to a container; children without a "color" child are left
            // uncolored.
            val child = parent.getChildAt(i) as DisplayObjectContainer
            val color = child.getChildByNameOrNull("color")
            if (color != null) {
                val colorTransform = color.requestColorTransform()
                // Picks a palette entry: with nine colors and a draw of 0.5, 9*0.5=4.5 truncates
                // to index 4.
                ColorTransformUtil.setColor(colorTransform, ballColors[(ballColors.size * RandomSource.instance.nextDouble()).toInt()])
                color.applyColorTransform()
            }
            i++
        }
    }

    private fun updateColors() {
        val nightNow = landscapeView.getContext().light.isNight()
        // Only a change of night state starts or stops the tap detector, so repeated light deltas
        // within one night do not restart it.
        if (isNight != nightNow) {
            isNight = nightNow
            if (isNight) {
                lightSwitchTween.start(container, lightSwitchListener)
            } else {
                lightSwitchTween.stop()
            }
        }
        landscapeView.getContext().fillColorTransform(lightColorTransform, ambientLevel, "light")
        landscapeView.getContext().fillColorTransform(groundColorTransform, ambientLevel, "ground")
        // By day, branches and balls take the ground transform; at night they take the night
        // branch color multiplied by the light transform.
        var branchTransform = groundColorTransform
        if (isNight) {
            val nightBranchColor = 0x707070
            ColorTransformUtil.setColor(tmpColorTransform, nightBranchColor)
            ColorTransformUtil.multiply(tmpColorTransform, lightColorTransform, tmpColorTransform)
            branchTransform = tmpColorTransform
        }
        DisplayUtil.applyColorTransform(background, groundColorTransform)
        DisplayUtil.applyColorTransform(branches, branchTransform)
        DisplayUtil.applyColorTransform(starDay, groundColorTransform)
        // The night star shows only at night while it has not been toggled off by a tap, and its
        // transform is applied only while it is visible.
        val star = isNight && enabled
        starNight.visible = star
        if (star) {
            DisplayUtil.applyColorTransform(starNight, lightColorTransform)
        }
        DisplayUtil.applyColorTransform(ballsFront, branchTransform)
        DisplayUtil.applyColorTransform(ballsBack, branchTransform)
        garland.updateColor(lightColorTransform, isNight)
    }

    fun dispose() {
        // Stops the tap detector only when it was started, matching the state kept by
        // updateColors.
        if (isNight) {
            lightSwitchTween.stop()
            isNight = false
        }
        garland.dispose()
        landscapeView.getContext().onChange.remove(deltaListener)
        container.getOnAddedToStage().remove(addedToStageListener)
        container.getOnRemovedFromStage().remove(removedFromStageListener)
    }

    fun setAmbientLevel(ambient: Float) {
        // Only stores the value; no recolor happens here.
        ambientLevel = ambient
    }

    fun setGarlandActive(active: Boolean) {
        garland.setActive(active)
    }

    /**
     * Declared after init, so it is initialized only after the init block has run; nothing in init
     * may reach updateColors.
     */
    private val lightSwitchListener: TapDetector.Callback = object : TapDetector.Callback {
        override fun onTap(e: RsEvent) {
            playLightSwitchSound()
            // toggle enabled
            enabled = !enabled
            updateColors()
        }
    }
    companion object {
        /**
         * Ball palette; colorizeChildren indexes it with a random fraction of its size.
         */
        private val ballColors =
            intArrayOf(0xd62c2c, 0x952bc2, 0xd91c73, 0xe59902, 0xffe034, 0x67a461, 0x2f45d8, 0x2987c9, 0xffffff)
    }
}
