/*
 * Starts the main screen once on a fresh Robolectric app and checks that the stored activity
 * session counter reads exactly one afterwards, with StatisticsController instrumented.
 */
package app.alarm

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import yo.lib.mp.model.options.GeneralSettings

/**
 * A fresh install's first start counts one activity session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.alarm.StatisticsController"])
class SessionCountTest {
    @Test
    fun oneStartCountsOneSession() {
        ScreenTestSupport.start()
        assertEquals(1L, GeneralSettings.activitySessionCount)
    }
}
