/*
 * Points the landscape server url at a MockWebServer, starts the main screen and selects a
 * landscape whose season art must be downloaded. The first request gets a 404. That leaves the
 * season book without a sprite tree and a load error on the landscape, while its train keeps
 * moving. The second request is answered with a zip of the shipped village summer files, and
 * retryLoad() fills the book.
 */
package landscape

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import mainwindow.ScreenTestSupport
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import seasons.SpriteTreeSeasonBook
import train.TrainPart
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.appdata.AppdataServer

/**
 * Selecting a landscape whose art is not shipped replaces the window's landscape (the station, with
 * its train running); its season art comes from the landscape server, and a failed download is
 * held as an error the user can retry.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["landscape.SpriteTreeDownloadTask"])
class LandscapeDownloadTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Zips summer.png and summer.bin from the village assets, read relative to the working
     * directory, so the download carries art that loads. use closes the zip stream, which writes
     * its central directory before the bytes are taken.
     */
    private fun seasonZip(): Buffer {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for (name in listOf("summer.png", "summer.bin")) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(File("src/main/assets/landscape/village/$name").readBytes())
                zip.closeEntry()
            }
        }
        return Buffer().write(bytes.toByteArray())
    }

    @Test
    fun selectedLandscapeReplacesTheHostedOneAndItsFailedDownloadIsRetried() {
        server.start()
        AppdataServer.landscapeUrl = server.url("/landscape").toString()
        val fragment = ScreenTestSupport.start()
        val hosted = fragment.win.scene.getLandscapeHost().getLandscape()
        val village = checkNotNull(hosted.getLandscape())

        // the test ships summer art; the window's place and date would choose the season
        fragment.win.scene.landscapeContext.getSeasonState().forcedSeasonId = "summer"
        // MockWebServer answers in queue order, so the 404 has to be queued before the selection
        // sends the first request.
        server.enqueue(MockResponse().setResponseCode(404))
        fragment.win.selectLandscape("com.yowindow.station", true)
        HostTestSupport.idleUntil { hosted.getLandscape()?.getInfo()?.id == "com.yowindow.station" }
        val station = checkNotNull(hosted.getLandscape())
        assertTrue(village.isDisposed())
        assertEquals("/landscape/station/summer_0.zip", server.takeRequest().path)
        HostTestSupport.idleUntil { station.getLoadError() != null }
        val book = station.rootPart.children[0] as SpriteTreeSeasonBook
        assertFalse(book.hasSpriteTree())
        // the station's train runs along the view with the landscape's ticks
        val train = checkNotNull((station.rootPart.children[1] as TrainPart).train)
        val x = train.getX()
        // A falling x shows the train moving left, driven by ticks even while the art is missing.
        HostTestSupport.idleUntil { train.getX() < x }

        server.enqueue(MockResponse().setBody(seasonZip()))
        station.retryLoad()
        HostTestSupport.idleUntil { book.hasSpriteTree() }
        // A retry goes out as a manual request and carries the manual header.
        assertEquals("true", server.takeRequest().getHeader("manual"))
        assertNotNull(book.getChildByName("ground"))
        assertTrue(station.view.isOnStage)
    }
}
