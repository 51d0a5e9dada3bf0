/*
 * A full-screen container that holds the zoom and move control layers. It routes each motion event
 * first through the container's usual handling and then to its PanController. The controller reads
 * the landscape through the provider on each event, so it follows whichever landscape the screen
 * holds and does nothing when there is none. One-finger moves shift the view's pan by the
 * pointer's travel at an unchanged scale, while an extra pointer only flags transforming. On lift
 * or cancel in "manifest" mode, the final transform is written into the landscape's manifest.
 */
package landscape

import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.RsEvent
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.LandscapeTransform

/**
 * Where the screen holds its landscape: a layer as large as the screen under the screen's
 * controls, with the landscape's zoom and move controls and the [panController] that moves and
 * zooms the landscape with the fingers. In the "manifest" mode (the editor's) a pan that ends is
 * written to the landscape's manifest for the screen's orientation; in the "info" mode it is not.
 */
class LandscapeNest(private val landscapeProvider: () -> Landscape?) : DisplayObjectContainer() {
    val panController = PanController()

    /**
     * The controls over the landscape, enabled together by [setControlsEnabled].
     */
    val zoomControl = DisplayObjectContainer().also { it.name = "zoom-control" }
    val moveControl = DisplayObjectContainer().also { it.name = "move-control" }

    /**
     * Used for the default hit area and as the screen size that the manifest records.
     */
    var width = 0f
    var height = 0f

    /**
     * Only "manifest" triggers a write at the end of a gesture; the default "info", or any other
     * string, does not.
     */
    private var mode = "info"

    init {
        name = "landscape-nest"
        addChild(zoomControl)
        addChild(moveControl)
    }

    fun setControlsEnabled(value: Boolean) {
        zoomControl.enabled = value
        moveControl.enabled = value
    }

    fun setMode(value: String) {
        mode = value
    }

    fun getMode(): String = mode

    /**
     * An explicit hitRect wins; otherwise the whole nest, from (0, 0) to width × height, takes
     * hits.
     */
    override fun getHitArea(): Rectangle2? = hitRect ?: Rectangle2(0f, 0f, width, height)

    override fun motion(e: RsEvent) {
        // super runs first, so the container's usual motion handling happens before panning.
        super.motion(e)
        panController.onMotion(e)
    }

    /**
     * Moves the landscape by one finger (panning) and zooms it by two (transforming), while pan is
     * enabled; the signals tell when panning and transforming start and end.
     */
    inner class PanController {
        val panStateSignal = Signal<Any?>()
        val transformingSignal = Signal<Any?>()

        var isPanning = false
            private set
        var isTransforming = false
            private set

        private var isPanEnabled = false
        private var lastPoint: Point3? = null
        private var pointerCount = 0

        /**
         * The nest takes touches only while pan is enabled; else they go on to the stage.
         */
        fun setPanEnabled(value: Boolean) {
            isPanEnabled = value
            isInteractive = value
            // Disabling in the middle of a gesture ends panning and transforming, with their
            // signals, and resets the pointer count.
            if (!value) {
                setPanning(false)
                setTransforming(false)
                pointerCount = 0
            }
        }

        internal fun onMotion(e: RsEvent) {
            if (!isPanEnabled) return
            // With no landscape, events are ignored entirely, pointer bookkeeping included.
            val landscape = landscapeProvider() ?: return
            val view = landscape.view
            when (e.getType()) {
                RsEvent.DOWN -> {
                    // A new gesture always restarts the count at one and takes the touch point as
                    // the reference for moves.
                    pointerCount = 1
                    lastPoint = Point3(e.getX(), e.getY())
                    setPanning(true)
                }
                RsEvent.POINTER_DOWN -> {
                    // A further finger only raises the count and flags transforming; moves still
                    // pan by the event point.
                    pointerCount++
                    setTransforming(true)
                }
                RsEvent.MOVE -> {
                    // A move with no reference point, before a DOWN or after an UP, is ignored.
                    val last = lastPoint ?: return
                    val t = view.getTransform()
                    val next = LandscapeTransform()
                    next.scale = t.scale
                    // The pan grows by the pointer's travel since the last event. For example, pan
                    // x 100, last x 300 and event x 320 give a pan x of 120.
                    next.pan.x = t.pan.x + e.getX() - last.x
                    next.pan.y = t.pan.y + e.getY() - last.y
                    view.setTransform(next)
                    // The reference point moves with the pointer, so each MOVE adds only the new
                    // distance.
                    last.x = e.getX()
                    last.y = e.getY()
                }
                RsEvent.POINTER_UP -> {
                    // Transforming ends once one finger or none remain; panning goes on.
                    pointerCount--
                    if (pointerCount <= 1) setTransforming(false)
                }
                RsEvent.UP, RsEvent.CANCEL -> {
                    pointerCount = 0
                    lastPoint = null
                    setTransforming(false)
                    setPanning(false)
                    // Only the end of a gesture writes, so one drag makes one manifest change.
                    if (mode == "manifest") writeManifest(landscape)
                }
            }
        }

        /**
         * The content's part on the screen and the point it is pinned at, in content pixels, for
         * the screen's orientation.
         */
        private fun writeManifest(landscape: Landscape) {
            val view = landscape.view
            val t = view.getTransform()
            val info = LandscapeManifest.OrientationInfo()
            // The visible size in content pixels is the nest size divided by the scale; a
            // 1080×1920 nest at scale 2 shows 540×960.
            info.setUndisclosedSize(rs.lib.mp.pixi.Point2(width / t.scale, height / t.scale))
            // The pivot is the content point under the nest's top-left corner; pan (-200, -100) at
            // scale 2 gives (100, 50).
            info.setPivot(Point3(-t.pan.x / t.scale, -t.pan.y / t.scale))
            val main = landscape.getInfo().mainInfo
            val manifest = main.manifest
            // The orientation info is replaced inside modifySealed(). The main info then records
            // that its manifest changed and applies it.
            manifest.modifySealed { manifest.setOrientationInfo(landscape.getOrientation(), info) }
            main.requestDelta().manifest = true
            main.apply()
        }

        private fun setPanning(value: Boolean) {
            // Unchanged values dispatch nothing, here and in setTransforming(), so listeners see
            // only real changes.
            if (isPanning == value) return
            isPanning = value
            panStateSignal.dispatch(value)
        }

        private fun setTransforming(value: Boolean) {
            if (isTransforming == value) return
            isTransforming = value
            transformingSignal.dispatch(value)
        }
    }
}
