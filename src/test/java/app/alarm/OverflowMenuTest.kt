/*
 * Drives the main screen under Robolectric. It opens the top bar's overflow popup, reads the menu
 * row ids from the popup list's adapter, and taps rows to capture the intent each one starts. The
 * test first checks that the default home shows neither the chat row nor the notification row. It
 * then sets a remote config value and switches the fixed home to another location before it opens
 * the menu again. Each later openMenu call reads the popup that its own tap produced.
 */
package app.alarm

import android.content.Intent
import android.widget.ListView
import mainwindow.ScreenTestSupport
import menu.MenuItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import services.RemoteConfigProvider
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoHost
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The overflow menu offers the city chat in Moscow, not in Oxford, and the notification row while
 * the remote config gives its address; each row opens its address.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["menu.OverflowMenuViewModel"])
class OverflowMenuTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openMenu(fragment: MainFragment): ListView {
        val menu = checkNotNull(fragment.win.scene.screen.topBar.menuButton)
        // The tap is sent only after the button has a laid-out width, so it lands on a measured
        // view.
        HostTestSupport.idleUntil { menu.width > 0f }
        ScreenTestSupport.tap(fragment, menu)
        // latestPopupWindow is the most recent popup that Robolectric recorded, so the list comes
        // from the menu that this tap opened.
        return shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.overflow_menu_list)
    }

    private fun tapRow(list: ListView, id: String): Intent {
        // first throws NoSuchElementException when no row has the id, which fails the test instead
        // of tapping some other row.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).id == id }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        // nextStartedActivity takes the next intent from Robolectric's queue of started
        // activities.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun chatInMoscowAndNotificationWithItsAddress() {
        val fragment = ScreenTestSupport.start()
        val ids = { list: ListView -> (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).id } }
        // Oxford, the home the app comes with, and no notification address
        val list = openMenu(fragment)
        assertEquals(listOf(false, false), listOf("chat", "notification").map { it in ids(list) })
        // The popup is dismissed so that the later openMenu calls read a fresh popup, not this
        // one.
        shadowOf(app).latestPopupWindow.dismiss()

        (YoModel.remoteConfig.provider as RemoteConfigProvider.Default)
            .setValues(mapOf("overflow_notification_url" to "https://example.test/news"))
        // The parsed location info is registered so that the location manager can resolve the id
        // that is set as the fixed home below.
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"gn:524901","latitude":"55.75","longitude":"37.62"}}""")))
        val manager = YoHost.getInstance().model.locationManager
        manager.fixedHomeId = "gn:524901"
        // After invalidate and apply, the wait below polls until the fragment's main location
        // reports the new id.
        manager.invalidate()
        manager.apply()
        HostTestSupport.idleUntil { fragment.mainLocationInfo.id == "gn:524901" }

        val chat = tapRow(openMenu(fragment), "chat")
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("https://t.me/joinchat/CHAT_INVITE_2", chat.dataString)
        val notification = tapRow(openMenu(fragment), "notification")
        assertEquals(Intent.ACTION_VIEW, notification.action)
        assertEquals("https://example.test/news", notification.dataString)
    }
}
