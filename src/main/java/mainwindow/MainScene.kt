package mainwindow

import android.content.Context
import audio.SoundPlayer
import context.LandscapeContext
import font.AndroidFontManager
import textfield.TextField
import yo.lib.mp.model.location.moment.MomentModel
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage

/**
 * What the main window shows: the Android view the landscape is drawn in, the stage on the
 * window's renderer and the screen on the stage.
 */
class MainScene(context: Context, val renderer: MpPixiRenderer, momentModel: MomentModel) {
    @JvmField
    val glView = GlView(context)

    @JvmField
    val stage = Stage(renderer)

    @JvmField
    val screen = MainScreen()

    @JvmField
    val landscapeLoader = LandscapeLoader()

    private val landscapeHost = LandscapeHost(stage)

    private val soundPlayer = SoundPlayer(context, "sounds")

    /**
     * What the window's landscapes share.
     */
    @JvmField
    val landscapeContext = LandscapeContext(soundPlayer, momentModel).also {
        it.stage = stage
        it.setSoundPool(soundPlayer.getPool())
    }

    init {
        // text on the stage (the report toast, for one) is drawn with the stage's renderer
        TextField.defaultFontManager = AndroidFontManager(renderer)
        stage.addChild(screen)
    }

    fun getScreen(): MainScreen = screen

    fun getStage(): Stage = stage

    fun getLandscapeHost(): LandscapeHost = landscapeHost

    fun dispose() {
        landscapeLoader.dispose()
        landscapeHost.getLandscape().dispose()
        soundPlayer.dispose()
        stage.removeChild(screen)
        screen.dispose()
        renderer.dispose()
    }
}
