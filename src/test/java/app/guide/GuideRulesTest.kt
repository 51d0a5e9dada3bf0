/*
 * Tests the guide rules with a GuideController subclass that records instead of drawing. Button
 * guides go into pointedAt, notices go into notices, and the weather report button is a bare
 * display container. The report weather test runs nine launches, starting and closing the guide
 * whenever shouldShow allows, then checks a hidden button and a tap. The notice test checks that a
 * feature is marked seen only after its notice was both shown and hidden.
 */
package app.guide

import app.util.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.Options

@RunWith(RobolectricTestRunner::class)
class GuideRulesTest {
    private val button = DisplayObjectContainer()
    private val pointedAt = ArrayList<ButtonGuide>()
    private val notices = ArrayList<Notice>()

    private val host = object : GuideController() {
        override fun reportWeatherButton(): DisplayObject = button
        override fun showButtonGuide(guide: ButtonGuide) { pointedAt.add(guide) }
        override fun showNotice(guide: Notice) { notices.add(guide) }
    }

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        // Each test starts from a new Options instance, so the counters and seen marks asserted
        // below begin from its initial state.
        YoModel.options = Options()
    }

    @Test
    fun reportWeatherGuideIsOfferedAgainAfterDoublingGapsAndCountsOnlyWhenItAppeared() {
        // The button sits on a live stage; the hidden case further down differs from this only by
        // its visible flag.
        Stage(MpPixiRenderer()).addChild(button)
        // Each pass stands for one launch. shouldShow is asked, and when it is true the guide is
        // started, must be the one pointed at, and is closed, which leaves no current guide.
        val offered = (1..9).map { launch ->
            val show = ReportWeatherGuide.shouldShow()
            if (show) {
                val guide = ReportWeatherGuide(host)
                host.startGuide(guide)
                assertSame(guide, pointedAt.last())
                guide.close()
                assertNull(host.currentGuide())
            }
            show
        }
        // counts 0, 1, 3 and 7 are due: launches 1, 2, 4 and 8
        assertEquals(listOf(true, true, false, true, false, false, false, true, false), offered)
        // Nine launches leave the counter at nine, so it advanced on offered and skipped launches
        // alike.
        assertEquals(9, GeneralOptions.reportWeatherGuideRemindCounter)

        // A hidden button: the guide closes without appearing and the count stays.
        button.visible = false
        val guide = ReportWeatherGuide(host)
        host.startGuide(guide)
        // Started while the button is invisible, the guide is already disposed when startGuide
        // returns.
        assertTrue(guide.isDisposed)
        assertEquals(9, GeneralOptions.reportWeatherGuideRemindCounter)

        // Once the feature was seen (the guide tapped), it is never offered again.
        button.visible = true
        GeneralOptions.reportWeatherGuideRemindCounter = 0
        // With the counter reset to zero, shouldShow would be due again; it is false after onTap,
        // so the tap's seen mark outranks the counter.
        ReportWeatherGuide(host).also { host.startGuide(it) }.onTap()
        assertFalse(ReportWeatherGuide.shouldShow())
    }

    @Test
    fun noticeMarksItsFeatureSeenOnlyWhenItWasOnScreen() {
        val early = SberPublishGuide(host)
        host.startGuide(early)
        // Hiding a notice that was never shown clears the controller's current guide but leaves
        // the feature unseen.
        early.noticeHidden()
        assertFalse(GeneralOptions.wasFeatureSeen("sberPublish"))
        assertNull(host.currentGuide())

        val guide = SberPublishGuide(host)
        host.startGuide(guide)
        assertEquals("OK", guide.notice.buttonText)
        guide.noticeShown()
        // the guide's part ends as soon as the card is up
        assertTrue(guide.isDisposed)
        guide.noticeHidden()
        // Only the sequence noticeShown then noticeHidden marks the feature as seen.
        assertTrue(GeneralOptions.wasFeatureSeen("sberPublish"))
    }
}
