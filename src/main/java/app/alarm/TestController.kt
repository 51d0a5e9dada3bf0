/*
 * Provides debug helpers bound to MainFragment that open screens directly: a test panel fragment
 * toggled in its container, an update session, a location switch, a guide tour and several
 * landscape views. Most of them reach the main window through navigator(). The update test logs
 * its result through ErrorLogCallback instead of acting on it.
 */
package app.alarm

import core.DebugFlags
import app.util.Logger
import guide.AndroidGuideController
import guide.GuideTour
import navigation.LandscapeNavigator
import rs.lib.mp.RsError
import report.ErrorReporter
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.app.R

 class TestController(private val fragment: MainFragment) {

    /**
     * updateController is nullable, and with no controller the call does nothing. Type 1 is the
     * type that onUpdateComplete restarts after a cancel.
     */
    private fun startAppUpdate(updateType: Int) {
        fragment.updateController?.startUpdateSession(updateType, ErrorLogCallback())
    }

    fun start() {
    }

    /**
     * Shows the test panel over the main screen, or removes it when it is shown.
     */
    fun toggle() {
        val manager = fragment.childFragmentManager
        // The panel's presence in the container is the toggle state, so no separate flag is kept.
        val current = manager.findFragmentById(R.id.test_fragment_container)
        if (current != null) {
            manager.beginTransaction().remove(current).commit()
            return
        }
        manager.beginTransaction().add(R.id.test_fragment_container, TestFragment()).commit()
    }

    /**
     * Opens the test panel unless it is already shown.
     */
    fun run() {
        if (fragment.childFragmentManager.findFragmentById(R.id.test_fragment_container) == null) {
            toggle()
        }
    }

    private fun navigator(): MainWindow {
        return fragment.win
    }

    /**
     * Debug builds queue the location switch on landscape updates and add a no-op callback; the
     * finish message is logged in every build.
     */
    fun finishTests() {
        if (DebugFlags.isDebug) {
            testLocationSwitch()
            navigator().getLandscapeUpdates().addCallback (EmptyCallback())
        }
        ErrorReporter.info("TestController", "test: finished!")
    }

    fun testAppUpdate() {
        startAppUpdate(1)
    }

    /**
     * The selection runs later as a landscape-updates callback, not at the moment this method is
     * called.
     */
    private fun testLocationSwitch() {
        val landscapeId = LocationId.normalizeId("2950159")
        navigator().getLandscapeUpdates().addCallback ({
            navigator().selectLandscape(landscapeId, true)
        })
    }

    fun openGuideTour() {
        // The cast throws if the guide controller is some other implementation.
        val guideController = navigator().getGuideController() as AndroidGuideController
        val tour = GuideTour(guideController)
        tour.showOnStart = true
        tour.setStartAutomatically(true)
        tour.setSkipOnTap(true)
        guideController.startTour(tour)
    }

    fun openLandscapeCard() {
        fragment.landscapeCardController.openLandscape("com.yowindow.ocean", null)
    }

    fun openCommentoLandscape() {
        val landscapeId = "http://landscape." + YoModel.rootDomain + "/l/634#commento-db1dd97f031ec47e51d863af21e2088dac75a7fa3ddedf03adb0da351f54d923"
        fragment.landscapeCardController.openLandscapeUrl(landscapeId)
    }

    fun openLandscapeSky() {
        val landscapeId = "http://landscape." + YoModel.rootDomain + "/l/2866"
        val extras = HashMap<String, Any>()
        // These extras ask the opened view to scroll to this landscape and to its middle, as their
        // keys name.
        extras.put("extra_scroll_to_landscape", landscapeId)
        extras.put("extra_scroll_to_middle", true)
        fragment.onBeforeNativeWindowOpen()
        navigator().openLandscapeWithExtras(landscapeId, extras)
    }

    /**
     * Only logs the error, so the update session's outcome has no further effect on the test.
     */
    private class ErrorLogCallback: (RsError) -> Unit {
        override operator fun invoke(p0: RsError) {
            Logger.info("testAppUpdate(), callback, error=$p0")
        }
    }

    /**
     * Invoking it does nothing; finishTests uses it to register a callback with no work attached.
     */
    private class EmptyCallback: () -> Unit {
        override fun invoke() {
        }

    }
}
