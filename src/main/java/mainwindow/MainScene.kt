/*
 * Builds the rendering side of the main window: a GlView that forwards touches, a stage on the
 * given renderer with the main screen and the wait screen on it, a sound player tied to the volume
 * option, and a landscape context that shares these. The init blocks run in order with the
 * property initializers, so the stage exists before the landscape context and the fonts, and the
 * frame loop starts last. Touches, layout sizes and the per-frame updates all move onto the
 * renderer's thread through renderer.post. dispose sets the flag that this posted work checks.
 */
package mainwindow

import android.content.Context
import audio.SoundPlayer
import context.LandscapeContext
import yo.lib.mp.model.location.moment.MomentModel
import android.os.Handler
import android.os.Looper
import app.App
import app.YoApp
import app.ui.theme.ThemeSkinBuilder
import ec.GlApp
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.InputDispatcher
import font.AndroidFontManager
import rs.lib.mp.pixi.DynamicTexture
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.TextureAtlas
import textfield.TextField
import rs.lib.mp.pixi.RsEvent
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.core.YoStage
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UiOptions

/**
 * What the main window shows: the Android view the landscape is drawn in, the stage on the
 * window's renderer and the screen on the stage.
 */
class MainScene(context: Context, val renderer: MpPixiRenderer, momentModel: MomentModel) {
    @JvmField
    val glView = GlView(context)

    /**
     * The stage, with the UI atlas; its theme builds the controls' skins.
     */
    @JvmField
    val stage: Stage = YoStage(renderer, GlApp.loadUiAtlas(context, renderer), context.resources.displayMetrics.density)

    @JvmField
    val screen = MainScreen()

    @JvmField
    val landscapeLoader = LandscapeLoader()

    private val landscapeHost = LandscapeHost(stage)

    /**
     * Covers the screen while the window waits for a task (the landscape wizard's steps).
     */
    private val waitScreen = WaitScreen()

    private val soundPlayer = SoundPlayer(context, "sounds")

    /**
     * The window's sounds play at the volume set on the settings screen (in percent), now and
     * after each change.
     */
    private val optionsListener: (Event) -> Unit = { soundPlayer.setVolume(UiOptions.soundVolume / 100f) }

    init {
        // Called once directly, so the volume is set before any change is signalled.
        optionsListener(Event("change"))
        YoModel.options.onChange.add(optionsListener)
    }

    /**
     * What the window's landscapes share.
     */
    @JvmField
    val landscapeContext = LandscapeContext(soundPlayer, momentModel).also {
        it.stage = stage
        it.setSoundPool(soundPlayer.getPool())
    }

    init {
        // The stage built above must also be a GlApp that carries the atlas, or this cast throws.
        val atlas = (stage as GlApp).atlas
        // the stage's texts draw their glyphs through the renderer
        TextField.defaultFontManager = AndroidFontManager(renderer).apply {
            setTexture(DynamicTexture(TextureAtlas("fonts", renderer.textureManager, 1024, 1024, 4, 0, 0), 0))
        }
        App(atlas)
        YoApp(atlas)
        stage.getUiManager().skinBuilder = ThemeSkinBuilder(stage.getUiManager())
        stage.addChild(screen)
        // The wait screen is added after the screen, so it draws over it.
        screen.landscapeHost = landscapeHost.getLandscape()
        stage.addChild(waitScreen)
        // touches that no control takes reach the stage (swipes along the landscape)
        stage.isInteractive = true
        renderer.onResize.add {
            // Both the screen and the wait screen take the renderer's full size on each resize.
            screen.setSize(renderer.width, renderer.height)
            waitScreen.setSize(renderer.width, renderer.height)
        }
        // touches on the view reach the stage's controls on the renderer's thread; the Android
        // action numbers are the stage's event types
        glView.onTouch.add { e ->
            val event = e as android.view.MotionEvent
            // Only the masked action and the first pointer's position are passed on.
            val rsEvent = RsEvent(event.actionMasked, event.x, event.y)
            val time = event.eventTime
            // The dispose flag is checked again on the renderer's thread, because the post can run
            // after dispose. inputDispatcher is declared below this block but is set before the
            // constructor returns.
            renderer.post { if (!isDisposed) inputDispatcher.dispatchEvent(rsEvent, time) }
        }
        glView.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            val w = (right - left).toFloat()
            val h = (bottom - top).toFloat()
            // The layout's pixel size is handed to the renderer on its own thread.
            renderer.post { renderer.setSize(w, h) }
        }
    }

    private var isDisposed = false

    private val inputDispatcher = InputDispatcher(stage)

    private val frameHandler = Handler(Looper.getMainLooper())

    /**
     * Each frame (60 a second) brings the stage up to date on the renderer's thread.
     */
    private val frameCallback: Runnable = object : Runnable {
        override fun run() {
            // Checked on the main thread to stop rescheduling, and checked again inside the post
            // because a queued update can run after dispose.
            if (isDisposed) return
            renderer.post { if (!isDisposed) stage.frameUpdate() }
            // Rescheduled 16 ms after each run, about 60 times a second; the delay adds to the run
            // time, so the real rate can be lower.
            frameHandler.postDelayed(this, FRAME_MILLIS)
        }
    }

    init {
        // Started last, once the input dispatcher and the handler above exist.
        frameHandler.post(frameCallback)
    }

    fun getScreen(): MainScreen = screen

    fun getStage(): Stage = stage

    fun getWaitScreen(): WaitScreen = waitScreen

    fun getLandscapeHost(): LandscapeHost = landscapeHost

    fun dispose() {
        // Set first, so frames and touches already posted to the renderer do nothing.
        isDisposed = true
        frameHandler.removeCallbacks(frameCallback)
        YoModel.options.onChange.remove(optionsListener)
        landscapeLoader.dispose()
        landscapeHost.getLandscape().dispose()
        soundPlayer.dispose()
        stage.removeChild(screen)
        screen.dispose()
        // The renderer is disposed last, after everything drawn on it is gone.
        renderer.dispose()
    }

    private companion object {
        const val FRAME_MILLIS = 16L
    }
}
