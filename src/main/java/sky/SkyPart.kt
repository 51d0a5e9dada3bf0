package sky

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.model.location.moment.MomentModel
import skymodel.SkyModel

/**
 * One thing in the sky. While it is in the sky it hears the model's changes ([onModelDelta]) and
 * redraws on [invalidate]: at once when on the stage, otherwise when it comes on it.
 */
abstract class SkyPart(val sky: Sky) : DisplayObjectContainer() {
    private var invalid = false

    private val modelListener = EventListener<Event> { e -> onModelDelta(e) }

    fun getSkyModel(): SkyModel = sky.getModel()

    fun getMomentModel(): MomentModel = getSkyModel().momentModel

    fun invalidate() {
        invalid = true
        if (isOnStage) validate()
    }

    fun validate() {
        if (!invalid) return
        invalid = false
        onUpdate()
    }

    override fun afterAdded() {
        super.afterAdded()
        getSkyModel().onChange.add(modelListener)
        onVisibilityChanged(true)
    }

    override fun afterRemoved() {
        getSkyModel().onChange.remove(modelListener)
        onVisibilityChanged(false)
        super.afterRemoved()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        validate()
    }

    protected abstract fun onModelDelta(e: Event)

    protected open fun onVisibilityChanged(value: Boolean) {}

    protected abstract fun onUpdate()
}
