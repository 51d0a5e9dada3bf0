/*
 * Opens the landscape card activity with a local MockWebServer acting both as the thumbnail host
 * and as the HTTPS proxy, then checks the picture and the requests that reached the server. The
 * dispatcher serves the JPEG at /thumb.jpg and answers 403 to everything else. A tunnel to the
 * comment server is therefore refused and shows up only as a CONNECT request line. tearDown clears
 * the proxy properties and stops the server.
 */
package app.ui.landscape

import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.os.bundleOf
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The card shows its landscape's thumbnail center-cropped, and without a comment server setting
 * asks the app's own comment server. A server on this machine serves the thumbnail and stands as
 * the proxy to the comment server, which refuses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.ui.landscape.LandscapeCardTest"])
class LandscapeCardTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // The proxy properties are process-wide, so they are removed before later tests run.
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
        server.shutdown()
    }

    @Test
    fun cardShowsThePictureAndAsksTheAppsCommentServer() {
        HostTestSupport.loadHost()
        val jpeg = Buffer()
        // A 40 by 20 bitmap compressed to JPEG at quality 90 gives the card a real image to
        // decode.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg.outputStream())
        server.dispatcher = object : Dispatcher() {
            // Each response gets a clone, because reading a Buffer consumes it and the thumbnail
            // may be requested more than once.
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/thumb.jpg") MockResponse().setBody(jpeg.clone()) else MockResponse().setResponseCode(403)
        }
        server.start()
        // HTTPS requests now go through the local server, which sees each one as a CONNECT line
        // with host and port.
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        val app = RuntimeEnvironment.getApplication()
        // The thumbnail URL is plain http on the local server, so it is fetched directly rather
        // than through the HTTPS proxy.
        LandscapeInfoCollection.put(LandscapeInfo("com.test.card").also { it.manifest.defaultView.photoUrl = server.url("/thumb.jpg").toString() })

        val intent = Intent(app, LandscapeCardActivity::class.java).putExtras(bundleOf(LandscapeCardFragment.EXTRA_LANDSCAPE_ID to "com.test.card"))
        val picture = Robolectric.buildActivity(LandscapeCardActivity::class.java, intent).setup().get().findViewById<ImageView>(R.id.picture)
        // More than one request means the thumbnail and at least one other request, the comment
        // server tunnel, have arrived.
        HostTestSupport.idleUntil { picture.drawable != null && server.requestCount > 1 }
        assertEquals(ImageView.ScaleType.CENTER_CROP, picture.scaleType)
        // takeRequest returns null after waiting a second with nothing queued, which ends the
        // sequence; every recorded request line is collected.
        val asked = generateSequence { server.takeRequest(1, TimeUnit.SECONDS)?.requestLine }.toList()
        // If the CONNECT to the comments host on port 443 is missing, the failure message lists
        // every line that arrived.
        assertTrue(asked.toString(), "CONNECT comments.${YoModel.rootDomain}:443 HTTP/1.1" in asked)
    }
}
