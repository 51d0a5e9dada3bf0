/*
 * Builds a stage holding the antenna image and an Inspector over a test moment model, then
 * attaches ProviderItem or MomentItem to a bare parent container. The provider tests first place
 * the model in a district whose city has a station. They tap the item's TransparentButton with
 * DOWN then UP at (1, 1), idle the main looper, and read the next ACTION_VIEW intent the
 * application started to see which URL opened. The moment item is checked only for showing the
 * model's own moment and for being added to and removed from the parent.
 */
package weather.detail

import android.content.Intent
import android.os.Looper
import app.ui.theme.MomentChart
import org.junit.After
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
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent
import yo.host.StageTestSupport
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.location.moment.testMomentModel
import yo.lib.mp.model.location.moment.place
import text.TextStyle
import textfield.TextField
import widget.TransparentButton
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.weather.MomentWeather

/**
 * The provider item (who gives the weather, a tap opens their page) and the moment item.
 */
@RunWith(RobolectricTestRunner::class)
class ProviderMomentItemTest {
    private lateinit var model: MomentModel
    private lateinit var inspector: Inspector
    private val parent = DisplayObjectContainer()

    @Before
    fun setUp() {
        val stage = StageTestSupport.stage("antenna")
        model = testMomentModel()
        inspector = Inspector(model, TextStyle("sans-serif", 20))
        stage.addChild(inspector)
    }

    @After
    fun tearDown() {
        TextField.defaultFontManager = null
    }

    /**
     * A district whose city has a weather station.
     */
    private fun placeInDistrictWithStation() {
        // The station sits on the city, and the district reaches it only through cityInfo.
        val city = LocationInfo(null)
        city.setStationInfo(StationInfo.fromJson(JsonUtil.parseObject("""{"id":"EGTK","name":"Oxford Airport"}""")))
        val district = LocationInfo(null)
        district.cityInfo = city
        model.place(district)
    }

    private fun tap(button: TransparentButton) {
        button.motion(RsEvent(RsEvent.DOWN, 1f, 1f))
        button.motion(RsEvent(RsEvent.UP, 1f, 1f))
        // Idling runs whatever the tap queued on the main looper before the started intents are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * nextStartedActivity takes the intent off Robolectric's queue; the result is null when
     * nothing was started or the intent is not ACTION_VIEW.
     */
    private fun nextOpenedUrl(): String? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun providerShowsStationOrProviderAndTapOpensLink() {
        placeInDistrictWithStation()
        val weather = model.weather
        weather.providerId = "owm"
        weather.link = MomentWeather.Link("http://localhost/weather")
        // Taps open the link only when the inspector is interactive, as the next test shows.
        inspector.isInteractive = true
        val item = ProviderItem()
        item.attach(inspector, parent)
        val button = item.getContainer() as TransparentButton
        assertSame(parent, button.parent)
        // The city's station reports the weather.
        assertEquals("Oxford Airport", button.label.text)
        // Without substitution the label is the station's name, and a tap opens the weather's
        // link.
        tap(button)
        assertEquals("http://localhost/weather", nextOpenedUrl())

        // The provider's weather stands in for the station's: its short name.
        weather.substituted = true
        item.update()
        // When substituted, the label is the provider's short name, "OWM" for "owm"; with no
        // provider id it is "Unknown".
        assertEquals("OWM", button.label.text)
        weather.providerId = null
        item.update()
        assertEquals("Unknown", button.label.text)
        item.detach()
        assertNull(button.parent)
    }

    @Test
    fun providerTapDoesNothingWithoutLinkOrInteraction() {
        placeInDistrictWithStation()
        val weather = model.weather
        weather.link = MomentWeather.Link("http://localhost/weather")
        val item = ProviderItem()
        item.attach(inspector, parent)
        val button = item.getContainer() as TransparentButton
        // The inspector is not interactive.
        tap(button)
        // With a non-interactive inspector the tap opens nothing, even though the weather has a
        // link.
        assertNull(nextOpenedUrl())
        // A link without an address: the button takes no taps.
        inspector.isInteractive = true
        // A link whose address is null makes the button stop taking input.
        weather.link = MomentWeather.Link(null)
        item.update()
        assertFalse(button.isInteractive)
        tap(button)
        assertNull(nextOpenedUrl())
    }

    /**
     * Attaching before any place is set throws a NullPointerException.
     */
    @Test(expected = NullPointerException::class)
    fun providerNeedsTheLocation() {
        ProviderItem().attach(inspector, parent)
    }

    @Test
    fun momentItemShowsChartOfModelMoment() {
        val item = MomentItem()
        item.attach(inspector, parent)
        val chart = item.getContainer() as MomentChart
        // The chart holds the model's moment object itself, not a copy of it.
        assertSame(model.moment, chart.moment)
        assertTrue(parent.children.contains(chart))
        item.detach()
        assertFalse(parent.children.contains(chart))
    }
}
