/*
 * Builds a YoStage for view tests without the host. It makes the test thread the main thread, sets
 * the application context, gives the default font manager a font texture on the stage's own
 * renderer, and lays the named UI regions out in one row of an atlas sized to fit them.
 */
package yo.host

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import font.AndroidFontManager
import i7.AtlasInfo
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.DynamicTexture
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import textfield.TextField
import yo.lib.mp.gl.core.YoStage

/**
 * A stage on a plain renderer, run on the test's main thread, whose text has fonts and whose UI
 * atlas has 16 px cells in a row, named [regions]. [TextField.defaultFontManager] is set; a test
 * clears it when done.
 */
object StageTestSupport {
    fun stage(vararg regions: String): YoStage {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
        val renderer = MpPixiRenderer()
        // The font texture sits on the stage's renderer, so text is built against the same texture
        // manager as the rest of the stage.
        TextField.defaultFontManager = AndroidFontManager(renderer).apply {
            setTexture(DynamicTexture(TextureAtlas("fonts", renderer.textureManager, 256, 256, 4, 0, 0), 0))
        }
        // Region i starts at x = i * 16. For the regions ("a", "b"), "b" covers x 16 to 32 and the
        // atlas is 32 × 16. The coordinates are passed as strings.
        val cells = regions.mapIndexed { i, name -> AtlasInfo.Region(name, "${i * 16}", "0", "16", "16") }
        val atlas = AtlasRegions(TextureAtlas("ui", renderer.textureManager, 16 * regions.size, 16, 4, 0, 0), AtlasInfo(cells), 0)
        return YoStage(renderer, atlas, 2f)
    }
}
