package mainwindow

import android.content.Context
import app.App
import app.YoApp
import app.ui.theme.ThemeSkinBuilder
import ec.GlApp
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.core.YoStage

/**
 * What the main window shows: the Android view the landscape is drawn in, the stage on the
 * window's renderer and the screen on the stage.
 */
class MainScene(context: Context, val renderer: MpPixiRenderer) {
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

    private val landscapeHost = LandscapeHost()

    init {
        val atlas = (stage as GlApp).atlas
        App(atlas)
        YoApp(atlas)
        stage.getUiManager().skinBuilder = ThemeSkinBuilder(stage.getUiManager())
        stage.addChild(screen)
    }

    fun getScreen(): MainScreen = screen

    fun getStage(): Stage = stage

    fun getLandscapeHost(): LandscapeHost = landscapeHost

    fun dispose() {
        landscapeLoader.dispose()
        stage.removeChild(screen)
        screen.dispose()
        renderer.dispose()
    }
}
