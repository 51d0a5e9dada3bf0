/*
 * Robolectric tests of app-level loading: YoModel.LoadTask run on a fresh app, and the named
 * YoRemoteConfig members reading their keys with provider values taking precedence over defaults.
 * setUp makes the test thread the main thread so that work the load posts runs when the main
 * looper is idled.
 */
package yo.lib.mp.model

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import services.RemoteConfigProvider
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.server.YoServer

@RunWith(RobolectricTestRunner::class)
class YoModelLoadTest {

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
    }

    @Test
    fun loadTaskLoadsOptionsAndRemoteConfigThenSetsUpServers() {
        val task = YoModel.LoadTask()
        // Installing the task as YoModel.loadTask lets the test check that a finished load clears
        // it back to null.
        YoModel.loadTask = task
        task.start()
        // Idling the main looper runs the steps the task has posted there until it finishes.
        ShadowLooper.idleMainLooper()

        assertTrue(task.isSuccess)
        assertNull(YoModel.loadTask)
        assertNotNull(YoModel.options)
        // the defaults file of the app was read
        assertTrue(YoModel.remoteConfig.toShowPostSplashInterstitial())
        assertEquals("yandex,myTarget", YoModel.remoteConfig.getString("ru_ad_providers"))
        // first launch: the unit system is chosen and the servers are set up
        assertEquals(AppContext.context.packageManager.getPackageInfo(AppContext.context.packageName, 0).versionName,
            GeneralOptions.installVersion)
        assertNotNull(YoServer.serverName)
        assertEquals(3, YoServer.version)
        assertEquals(YoModel.SERVER_CLIENT_ID, YoServer.params["client"])
        assertTrue(YoModel.licenseManager.wasUserOriginDetected)
    }

    @Test
    fun remoteConfigMembersReadTheirKeysWithProviderValuesOverDefaults() {
        val provider = RemoteConfigProvider.Default()
        val config = YoRemoteConfig(provider)
        // An empty providers_limited_in_background default means no provider is limited.
        config.setDefaults(mapOf("mandatory_update_required" to "false", "providers_limited_in_background" to ""))
        assertFalse(config.isMandatoryUpdateRequired())
        // aggressive_background_download_allowed has no default here, so it reads false until the
        // provider sets it.
        assertFalse(config.isAggressiveBackgroundDownloadAllowed)
        assertFalse(config.toShowPostSplashInterstitial())
        assertFalse(config.isProviderLimitedInBackground("nws"))

        provider.setValues(mapOf(
            "mandatory_update_required" to "true",
            "aggressive_background_download_allowed" to "true",
            "providers_limited_in_background" to "foreca, nws"))
        assertTrue(config.isMandatoryUpdateRequired())
        assertTrue(config.isAggressiveBackgroundDownloadAllowed)
        // nws matches even though the value has a space after the comma.
        assertTrue(config.isProviderLimitedInBackground("nws"))
        assertFalse(config.isProviderLimitedInBackground("yr"))
        // A null provider id reads as not limited.
        assertFalse(config.isProviderLimitedInBackground(null))
    }
}
