/*
 * Builds the about activity with the host loaded and inspects its web view through Robolectric's
 * shadow. It checks the page data and base URL, how the progress dialog reacts to progress
 * callbacks, and the script interface registered under the name javaApi. The interface methods are
 * called by reflection, as a page script would call them. The test compares the build version with
 * the package's version name and checks that the debug switch toggles the debug flag and finishes
 * the activity.
 */
package yo.host.ui.options

import android.os.Looper
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.options.DebugOptions

/**
 * The about page: the page from the app's assets with its script bridge; the progress dialog
 * closes when the page is loaded; the hidden debug switch flips debug mode and closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.options.AboutActivity"])
class AboutActivityTest {
    @Test
    fun showsTheAboutPageAndItsScriptSwitchesDebugMode() {
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.web_content)
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/about/about.html", page.baseUrl)
        assertTrue(page.data.contains("javaApi.getBuildVersion()"))

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Progress is fed by hand: 60 keeps the dialog up, and only 100 closes it.
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 60)
        assertTrue(dialog.isShowing)
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 100)
        assertFalse(dialog.isShowing)

        val api = shadowOf(webView).getJavascriptInterface("javaApi")
        // Looks up a public no-argument method by name on the interface object, invokes it and
        // returns its result.
        fun call(name: String): Any? = api.javaClass.getMethod(name).apply { isAccessible = true }.invoke(api)
        // A null version name is compared as an empty string.
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        assertEquals(versionName, call("getBuildVersion"))

        val before = DebugOptions.isDebugMode
        call("enableDebug")
        // Idling lets any work posted by the call run before the flag and finishing state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(!before, DebugOptions.isDebugMode)
        assertTrue(activity.isFinishing)
    }
}
