package landscape

import context.LandscapeContext
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape at work: its info, the context its parts share, its view and the tree of its
 * parts. Attaching it attaches the parts to the view; play state is told through [playEvent].
 */
open class Landscape(val context: LandscapeContext, private val info: LandscapeInfo) {
    val view = LandscapeView(this)

    /**
     * The top of the part tree; it draws in the view's content container.
     */
    val rootPart = LandscapePart()

    val playEvent = Signal<Any?>()

    var isPlay = false
        private set

    var isAttached = false
        private set

    var isDisposed = false
        private set

    fun getInfo(): LandscapeInfo = info

    fun addPart(part: LandscapePart) {
        rootPart.addPart(part)
    }

    fun attach() {
        check(!isDisposed) { "landscape disposed, id=${info.id}" }
        if (isAttached) return
        isAttached = true
        context.update(true)
        rootPart.attach(this)
    }

    fun detach() {
        if (!isAttached) return
        rootPart.detach()
        isAttached = false
    }

    fun setPlay(value: Boolean) {
        if (isPlay == value) return
        isPlay = value
        playEvent.dispatch(value)
    }

    fun dispose() {
        if (isDisposed) return
        detach()
        rootPart.dispose()
        view.dispose()
        playEvent.dispose()
        isDisposed = true
    }
}
