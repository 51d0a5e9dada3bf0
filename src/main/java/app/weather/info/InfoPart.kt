/*
 * Defines the life cycle of one weather info piece inside a GeoLocationButton. attach stores the
 * button, builds the view, adds it to a parent and fills it. detach releases the piece and removes
 * its view.
 */
package app.weather.info

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

abstract class InfoPart {
    protected lateinit var inspector: GeoLocationButton
    private var attached = false

    val isAttached: Boolean
        get() = this.attached

    fun attach(inspector: GeoLocationButton, parent: DisplayObjectContainer) {
        this.inspector = inspector
        this.attached = true
        // Build runs before getView, since a subclass may create its view in build.
        build()
        parent.addChild(getView())
        update()
    }

    fun detach() {
        release()
        this.attached = false
        val view = getView()
        view.requireParent().removeChild(view)
    }

    abstract fun build()

    abstract fun release()

    abstract fun getView(): DisplayObject

    open fun refresh() {
    }

    abstract fun update()
}
