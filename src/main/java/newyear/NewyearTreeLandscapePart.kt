/*
 * Shows the New Year tree only while the context's newYearMonitor is active. doNeedContent reports
 * that state, and validateContent is called when the monitor changes or when a context delta
 * carries all or day. doCreateContent finds the tree symbol, wraps it in a NewyearTreeController
 * seeded with the current ambient level and play state, and scales it by vectorScale.
 * doDisposeContent disposes that controller, and play changes are forwarded to its garland.
 */
package newyear

import context.ContextDelta as LandscapeContextDelta
import landscape.SpriteTreeLandscapePart
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree

class NewyearTreeLandscapePart(scale: Float, name: String, description: String) :
    SpriteTreeLandscapePart("landscape/share/newyearTree", name, description) {
    private var controller: NewyearTreeController? = null

    init {
        setScale(scale.toFloat())
    }

    override fun doContextChange(delta: LandscapeContextDelta) {
        if (delta.all || delta.day) {
            validateContent()
        }
    }

    override fun doCreateContent(spriteTree: SpriteTree): DisplayObjectContainer {
        val container = spriteTree.findDisplayObject("NewyearTreeSymbol") as DisplayObjectContainer
        val controller = NewyearTreeController(getLandscapeView(), container)
        controller.setAmbientLevel(getAmbientLevel())
        controller.setGarlandActive(isPlay())
        this.controller = controller
        container.scaleX = vectorScale
        container.scaleY = vectorScale
        return container
    }

    override fun doDisposeContent() {
        if (controller != null) {
            controller!!.dispose()
            controller = null
        }
    }

    override fun doContentInit() {
        // do nothing
    }

    override fun doAttach() {
        super.doAttach()
        // Added on attach and removed on detach, so monitor changes trigger revalidation only
        // while the part is attached.
        getContext().newYearMonitor.onChange.add(changeListener)
    }

    override fun doDetach() {
        getContext().newYearMonitor.onChange.remove(changeListener)
        super.doDetach()
    }

    override fun doNeedContent(): Boolean {
        return getContext().newYearMonitor.isActive()
    }

    override fun doPlay(isPlay: Boolean) {
        if (controller != null) {
            controller!!.setGarlandActive(isPlay)
        }
    }

    private val changeListener =
        EventListener<Any?> { validateContent() }
}
