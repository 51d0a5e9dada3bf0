/*
 * Checks that WeatherCache judges a record as updated by its file's age against a 15-minute
 * remote-config update interval, and checks how LocationManager resolves home.
 */
package yo.lib.mp.model.weather.cache

import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.location.LocationManager
import services.RemoteConfigProvider
import yo.lib.mp.model.weather.WeatherRequest

/**
 * The rules the weather download worker decides by: a stored answer counts as updated only while it
 * is younger than the update interval; home is the built-in location until one is chosen.
 */
class WeatherCacheRecordTest {
    /**
     * YoModel.remoteConfig is shared, so the original is put back after each test.
     */
    private val savedConfig = YoModel.remoteConfig

    @After
    fun tearDown() {
        YoModel.remoteConfig = savedConfig
    }

    @Test
    fun recordIsUpdatedOnlyWithinTheUpdateInterval() {
        val config = YoRemoteConfig(RemoteConfigProvider.Default())
        config.setDefaults(mapOf("job_controller_update_interval_minutes" to "15"))
        YoModel.remoteConfig = config
        val cache = WeatherCache(Files.createTempDirectory("weather").toString())
        val request = WeatherRequest("gn:1", "current", "http://localhost/weather")

        // With no file, false gives no record, and true gives one that is not updated.
        assertNull(cache.getRecord(request, false))
        assertFalse(checkNotNull(cache.getRecord(request, true)).isUpdated)

        val file = cache.getFile(request)
        file.parentFile.mkdirs()
        file.writeText("{}")
        // A file just written is younger than 15 minutes.
        assertTrue(checkNotNull(cache.getRecord(request, false)).isUpdated)
        // At 16 minutes old, one minute past the 15-minute interval, the record is no longer
        // updated.
        file.setLastModified(System.currentTimeMillis() - 16 * 60000L)
        assertFalse(checkNotNull(cache.getRecord(request, false)).isUpdated)
    }

    @Test
    fun homeIsTheBuiltInLocationUntilOneIsChosenOrFound() {
        val manager = LocationManager()
        assertEquals(LocationManager.DEFAULT_HOME_ID, manager.resolveHomeId())
        manager.fixedHomeId = "gn:100"
        // "#home" resolves to the fixed home once one is set.
        assertEquals("gn:100", manager.resolveId("#home"))
    }
}
