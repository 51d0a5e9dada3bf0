/*
 * A page whose start and finish work is posted to the GL thread, where isGlRunning is updated
 * before the doGlStart or doGlFinish hook runs. layout() calls checkThread before doLayout, and
 * the screen, glass and landscape getters read through host each time they are used.
 */
package yo.lib.mp.window.edit

import landscape.Landscape
import landscape.LandscapeNest
import rs.lib.mp.pixi.GlassLayer
import mainwindow.MainScreen

abstract class GlPage(val title: String) : Page() {
    var isGlRunning = false

    private fun glFinish() {
        isGlRunning = false
        doGlFinish()
    }

    private fun glStart() {
        isGlRunning = true
        doGlStart()
    }

    override fun doFinish() {
        glThreadController.post {
            glFinish()
        }
    }

    protected open fun doGlFinish() {}

    protected open fun doGlStart() {}

    protected open fun doLayout() {}

    override fun doStart() {
        glThreadController.post {
            glStart()
        }
    }

    val glass: GlassLayer
        get() = screen.glass

    protected val landscape: Landscape
        get() = screen.landscape()

    protected val landscapeNest: LandscapeNest
        get() = screen.landscapeNest()

    /**
     * Resolved on every access, so it reflects the holder's current screen.
     */
    val screen: MainScreen
        get() = host.win.getScreenHolder().getScreen()

    fun layout() {
        glThreadController.checkThread()
        doLayout()
    }

    fun onAfterScreenLayout() {
        glThreadController.checkThread()
        layout()
    }
}
