/*
 * Base for one row of the weather detail view: attach stores the inspector, runs the subclass
 * hooks and adds the subclass container to a parent; detach undoes it, reporting rather than
 * throwing when the container has no parent.
 */
package weather.detail

import report.ErrorReporter
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

abstract class DetailItem {
    private var _attached = false
    val isAttached: Boolean get() = _attached

    protected lateinit var inspector: Inspector

    abstract fun getContainer(): DisplayObject
    abstract fun update()
    abstract fun onAttached()
    abstract fun onDetached()

    /**
     * Order matters: subclasses build their views lazily from inspector, so it is set before
     * onAttached, update and getContainer run.
     */
    fun attach(inspector: Inspector, parent: DisplayObjectContainer) {
        _attached = true
        this.inspector = inspector
        onAttached()
        update()
        parent.addChild(getContainer())
    }

    fun detach() {
        onDetached()
        if (!_attached) return
        _attached = false
        val container = getContainer()
        val parent = container.parent
        if (parent == null) {
            ErrorReporter.putExtra("this", "$this")
            ErrorReporter.reportError(NullPointerException("parent is null"))
            return
        }
        parent.removeChild(container)
    }

    open fun refreshColors() {
    }
}
