/*
 * A sky child that ties itself to the sky's model, and to the landscape when there is one, for
 * exactly as long as it is attached. Redraws go through a dirty flag: invalidate sets it and
 * validates straight away when on stage. Off stage, the flag waits until the part reaches the
 * stage. Its size is the sky model's width and horizon height, read fresh each time.
 */
package sky

import landscape.Landscape
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.model.location.moment.MomentModel
import skymodel.SkyModel
import skymodel.SkyModelDelta

/**
 * One thing in the sky (a body, a cloud layer, the lightning). While it is in the sky it hears
 * the model's changes ([onModelDelta]), listens to what it needs ([setListening]) and to the
 * landscape's play state ([onPlayChanged]), and redraws on [invalidate]: at once when on the
 * stage, otherwise when it comes on it. It spans the sky: the viewport's width, down to the
 * horizon.
 */
abstract class SkyPart(val sky: Sky) : DisplayObjectContainer() {
    private var invalid = false

    /**
     * A full model delta resizes first, so onModelDelta already runs with the new scales.
     */
    private val modelListener = EventListener<Event> { e ->
        if ((e.data as? SkyModelDelta)?.all == true) updateScales()
        onModelDelta(e)
    }

    /**
     * Anything but a true value counts as not playing.
     */
    private val playListener = EventListener<Any?> { value -> onPlayChanged(value == true) }

    val host: Sky
        get() = sky

    val width: Float
        get() = getSkyModel().width

    val height: Float
        get() = getSkyModel().horizonY

    fun sky(): Sky = sky

    fun getSkyModel(): SkyModel = sky.getModel()

    fun skyModel(): SkyModel = getSkyModel()

    fun getMomentModel(): MomentModel = getSkyModel().momentModel

    fun getLandscape(): Landscape = sky.getLandscape()

    /**
     * On the stage and shown.
     */
    fun isActive(): Boolean = isOnStage && isVisible

    fun invalidate() {
        invalid = true
        if (isOnStage) validate()
    }

    fun refresh() = invalidate()

    fun validate() {
        // The flag is cleared before onUpdate, so an invalidate made during it is not lost.
        if (!invalid) return
        invalid = false
        onUpdate()
    }

    override fun afterAdded() {
        super.afterAdded()
        getSkyModel().onChange.add(modelListener)
        // A sky shown on its own has no landscape, so the part then hears only the model.
        sky.findLandscape()?.let {
            setListening(true)
            it.playEvent.add(playListener)
            // Called once at attach with the current play state, so the part need not wait for a
            // change.
            onPlayChanged(it.isPlay)
        }
        onVisibilityChanged(true)
    }

    override fun afterRemoved() {
        getSkyModel().onChange.remove(modelListener)
        // Undoes exactly what afterAdded did, before the base class detaches.
        sky.findLandscape()?.let {
            setListening(false)
            it.playEvent.remove(playListener)
        }
        onVisibilityChanged(false)
        super.afterRemoved()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // An invalidate made while off stage is drawn now.
        validate()
    }

    protected open fun onModelDelta(e: Event) {}

    protected open fun onVisibilityChanged(value: Boolean) {}

    protected open fun onUpdate() {}

    /**
     * Starts (true) or stops listening to what the part follows in its landscape besides the
     * model; a sky shown on its own has none.
     */
    protected open fun setListening(b: Boolean) {}

    protected open fun onPlayChanged(play: Boolean) {}

    /**
     * Sizes what the part shows to the sky's size.
     */
    protected open fun updateScales() {}
}
