/*
 * Drives a WeatherIconSprite with frames cut from a fake atlas and reads back its two child
 * images, the main icon first and the precipitation cloud second, to compare their textures and
 * alpha. The weather helper fills only the sky clouds, the precipitation mode and the chance, so
 * the cases differ in just those fields. One sprite is reused through all the cases, so each step
 * also shows what carries over from the one before.
 */
package weather.icon

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureManager
import rs.lib.mp.pixi.TextureRegion
import yo.host.YoHost
import yo.host.YoWindowApplication
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.icon.WeatherIcon

/**
 * One test: the host is a process singleton, started once per test class.
 * The weather icon on the started app: the host's icon manager picks the frame, rain adds the
 * precipitation cloud faded by the chance, weather without an icon hides the sprite.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["weather.icon.WeatherIconSprite"])
class WeatherIconSpriteTest {
    private val atlas = TextureAtlas("icons", TextureManager(), 256, 256, 4, 0, 0)
    /**
     * There are twenty regions, each at its own x with its own width, so assertSame on a texture
     * proves which index the sprite used. Icon indices must stay below 20.
     */
    private val frames = Array(20) { TextureRegion(atlas, Rectangle2(it * 10f, 0f, 10f + it, 12f)) }

    /**
     * The chance defaults to NaN, so cases that pass none leave the probability unset.
     */
    private fun weather(clouds: String?, mode: String? = null, chance: Float = Float.NaN): MomentWeather {
        val w = MomentWeather()
        w.sky.clouds.value = clouds
        w.sky.precipitation.mode.value = mode
        w.sky.precipitation.probability = chance
        return w
    }

    @Test
    fun showsTheIconTheHostPicks() {
        // The application in Config creates the host before the test runs, so the icon manager is
        // already there.
        assertTrue(YoHost.isInitialized())
        val sprite = WeatherIconSprite(frames)
        sprite.updateFromWeather(weather("overcast", "rain", 0.25f), false)
        assertEquals(WeatherIcon.RAIN, sprite.iconIndex)
        assertTrue(sprite.visible)
        val main = sprite.children[0] as Image
        val cloud = sprite.children[1] as Image
        assertSame(frames[WeatherIcon.RAIN], main.texture)
        assertSame(frames[WeatherIcon.PRECIPITATION_CLOUD], cloud.texture)
        // The main icon and the cloud get the same fade for the 0.25 chance.
        assertEquals(0.65f, main.alpha, 0.001f)
        assertEquals(0.65f, cloud.alpha, 0.001f)
        assertEquals("regular", sprite.precipitationIntensity)

        // A heavy intensity moves the rain icon to its heavy frame without any new weather.
        sprite.parsePrecipitationIntensity("heavy")
        assertEquals(WeatherIcon.RAIN_HEAVY, sprite.iconIndex)

        // true picks the night variant, so clear gives CLEAR_NIGHT. With no precipitation the
        // cloud is hidden and the main icon goes back to full alpha.
        sprite.updateFromWeather(weather("clear"), true)
        assertEquals(WeatherIcon.CLEAR_NIGHT, sprite.iconIndex)
        assertFalse(cloud.visible)
        assertEquals(1f, main.alpha, 0f)

        // weather without an icon hides the sprite and keeps the last frame
        sprite.updateFromWeather(weather(null), false)
        assertFalse(sprite.visible)
        assertEquals(WeatherIcon.CLEAR_NIGHT, sprite.iconIndex)
    }
}
