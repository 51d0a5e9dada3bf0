/*
 * Lets the user drag a bubble thumb up and down over the whole landscape to pick its horizon line,
 * and writes that line into the landscape manifest. doGlStart saves the parallax and fit-width
 * settings, switches them off, puts the tint quad, label and thumb above the glass layer and seeds
 * value; doGlFinish restores those settings and removes the same children. Touches go from
 * onMotionSignal to the press handlers, which set value. The value setter clamps it, relays out
 * the page and posts the manifest update to the main thread.
 */
package yo.lib.mp.window.edit

import app.App
import app.util.Logger
import app.util.getMainThreadPool
import i18n.Localizer
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.SolidRect
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.RsMotionEvent
import ui.Label
import yo.lib.mp.model.landscape.LandscapeTransform
import kotlin.math.min

class HorizonPage : GlPage(Localizer.translate("Horizon Level")) {
    private val tempPoint = Point3()
    private val levelQuad by lazy { SolidRect() }
    /**
     * Horizon line in view pixels, in land-container local y, clamped to minValue..maxValue. The
     * equality check runs before clamping, so setting an already clamped out-of-range value again
     * still relays out and posts another update.
     */
    var value = 0
        set(value) {
            if (field == value) return
            field = value
            if (value < this.minValue) {
                field = this.minValue
            }
            if (value > maxValue) {
                field = this.maxValue
            }
            layout()
            val viewport = this.landscape.view
            // back from view pixels to manifest units
            val horizonLevel = field / viewport.getPixelScale()

            val landscapeInfo = this.landscape.getInfo().mainInfo
            val manifest = landscapeInfo.manifest
            // The manifest edit, the delta request and apply run together in one main-thread task,
            // so the manifest flag is set before apply.
            getMainThreadPool().post {
                manifest.modifySealed {
                    manifest.defaultView.horizonLevel = horizonLevel.toInt()
                }
                landscapeInfo.requestDelta().manifest = true
                landscapeInfo.apply()
            }
        }

    private val messageLabel by lazy {
        val result = Label()
        result.name = "message-label"
        result.setup()
        result.getTextField().text = Localizer.translate("Set horizon level")
        result
    }
    private var dragStartPoint: Point3? = null
    private var lastPressPoint: Point3? = null
    private lateinit var thumb: Image
    private var minValue = 0
    private var maxValue = 100
    private var oldIsParallaxEnabled = false
    private var oldToFitViewportWidth = false

    private fun getLandContainer(): DisplayObjectContainer {
        return this.landscape.view.getLandContainer()
    }

    /**
     * thumb is assigned before value is set, because the value setter calls layout(), which reads
     * thumb.
     */
    override fun doGlStart() {
        super.doGlStart()
        this.screen.getOverlay().visible = false
        this.landscapeNest.setControlsEnabled(false)
        this.landscape.view.enabled = false

        oldIsParallaxEnabled = this.landscape.context.isParallaxEnabled
        this.landscape.context.isParallaxEnabled = false

        val viewport = landscape.view
        oldToFitViewportWidth = viewport.isToFitViewportWidth()
        viewport.setToFitViewportWidth(false)

        this.screen.setEditMode(true, 2)
        val glassLayerIndex = this.screen.children.indexOf(this.glass)

        // the quad, the label and the thumb go right above the glass layer
        this.levelQuad.color = 0x73D569
        this.levelQuad.alpha = 0.5f
        this.screen.addChildAt(this.levelQuad, glassLayerIndex + 1)

        this.thumb = App.getContext().getAtlas().getImage("horizon_bubble")
        this.thumb.pivotX = this.thumb.width / 2
        this.thumb.pivotY = this.thumb.height / 2
        this.thumb.isInteractive = true
        this.thumb.onMotion.add(this.onMotionSignal)
        this.screen.addChildAt(this.messageLabel, glassLayerIndex + 2)
        this.screen.addChildAt(this.thumb, glassLayerIndex + 3)

        this.minValue = 0
        this.maxValue = viewport.getPixelHeight()
        // A missing horizon level becomes -1 times the pixel scale, which is negative and takes
        // the default branch below.
        val level = ((viewport.getManifest().horizonLevel ?: -1) * viewport.getPixelScale()).toInt()
        Logger.info("view.manifest.level=$level")
        this.value = if (level < 0) {
            (this.maxValue * 0.8f).toInt()
        } else {
            level
        }

        getMainThreadPool().post {
            this.host.requestSave()
        }
    }

    /**
     * Restores the parallax and fit-width flags saved in doGlStart and removes the listener added
     * there, so the page can be started again.
     */
    override fun doGlFinish() {
        screen.getOverlay().visible = true
        this.landscapeNest.setControlsEnabled(true)
        this.landscape.view.enabled = true

        this.landscape.context.isParallaxEnabled = this.oldIsParallaxEnabled

        landscape.view.setToFitViewportWidth(this.oldToFitViewportWidth)

        screen.setEditMode(false)
        screen.removeChild(levelQuad)
        thumb.onMotion.remove(this.onMotionSignal)
        screen.removeChild(thumb)
        screen.removeChild(messageLabel)
    }

    override fun doLayout() {
        // Maps the screen's global origin into the thumb's local space, so the hit rectangle
        // starts at the left screen edge and spans the full screen width at thumb height. The
        // thumb can then be grabbed anywhere along its row.
        this.tempPoint.x = 0f
        this.tempPoint.y = 0f
        this.thumb.globalToLocal(this.tempPoint, this.tempPoint)
        val x = this.tempPoint.x
        val w = screen.width
        val h = this.thumb.height
        this.thumb.hitRect = Rectangle2(x, 0f, w, h)

        val transform = LandscapeTransform()
        val landScale = landscape.view
        val widthFactor = screen.width / landScale.getPixelWidth()
        val heightFactor = screen.height / landScale.getPixelHeight()
        // The smaller factor fits the whole landscape on screen: a 1080x1920 screen over a
        // 2000x1000 view gives 0.54 and 1.92, so the scale is 0.54.
        val scale = min(widthFactor, heightFactor)
        transform.scale = scale
        transform.pan.x = 0f
        transform.pan.y = 0f

        landscape.view.setTransform(transform)
        val point = Point3()
        val lastPressPoint = this.lastPressPoint
        // While a finger is down the thumb follows it horizontally. Otherwise it is centred.
        if (lastPressPoint != null) {
            point.copyFrom(lastPressPoint)
            screen.globalToLocal(point, point)
            thumb.x = point.x
        } else {
            thumb.x = screen.width / 2
        }
        point.x = 0f
        point.y = this.value.toFloat()
        getLandContainer().localToGlobal(point, point)
        levelQuad.x = 0f
        levelQuad.y = point.y
        // The tint covers everything from the horizon line down to the bottom of landscapeNest.
        levelQuad.setSize(screen.width, this.landscapeNest.height - point.y)

        this.thumb.y = point.y
        this.messageLabel.validate()
        this.messageLabel.x = this.screen.width / 2 - this.messageLabel.width / 2
        // The label sits just above the thumb's top edge.
        this.messageLabel.y = point.y - this.thumb.height / 2 - this.messageLabel.height
        // keep the label above the bottom bar
        val bottomY = this.screen.getBottomBar().y - this.screen.bottomMargin
        if (messageLabel.y + messageLabel.height > bottomY) {
            messageLabel.y = bottomY - messageLabel.height
        }
    }

    private val onMotionSignal = object : EventListener<RsMotionEvent> {
        override fun onEvent(value: RsMotionEvent) {
            val event = value
            // Action code 3 goes to onCancel, which handles it like a release. Down and up events
            // are consumed, move events are not.
            if (event.getAction() == 3) {
                this@HorizonPage.onCancel(event)
            }
            else if (event.isDown()) {
                event.consumed = true
                this@HorizonPage.onTouchBegan(event)
            }
            else if (event.isMove()) {
                this@HorizonPage.onTouchMove(event)
            }
            else if (event.isUp()) {
                event.consumed = true
                this@HorizonPage.onTouchEnd(event)
            }
        }
    }

    private fun onCancel(event: RsMotionEvent) {
        this.onTouchEnd(event)
    }

    private fun onTouchBegan(event: RsMotionEvent) {
        val point = Point3(event.getX(), event.getY())
        this.dragStartPoint = point
        if (event.isPressed()) {
            // lastPressPoint is held in global coordinates. doLayout maps it back into screen
            // space for the thumb's x.
            this.lastPressPoint = point
            reflectPress(point)
        }
    }

    private fun onTouchMove(event: RsMotionEvent) {
        if (event.isPressed()) {
            val point = Point3(event.getX(), event.getY())
            lastPressPoint = point
            reflectPress(point)
        }
    }

    private fun reflectPress(point: Point3) {
        val p = tempPoint
        p.copyFrom(point)
        // Global touch y becomes land-container local y, the same space as value, so the setter
        // can clamp it directly.
        getLandContainer().globalToLocal(p, p)
        this.value = p.y.toInt()
        // The label and bottom bar stay hidden while dragging and come back in onTouchEnd.
        this.messageLabel.visible = false
        this.screen.getBottomBar().visible = false
    }

    private fun onTouchEnd(event: RsMotionEvent) {
        // Clearing the press point makes the layout below put the thumb back at the horizontal
        // centre.
        lastPressPoint = null
        this.messageLabel.visible = true
        this.screen.getBottomBar().visible = true
        layout()
        getMainThreadPool().post {
            this.host.requestSave()
        }
    }
}
