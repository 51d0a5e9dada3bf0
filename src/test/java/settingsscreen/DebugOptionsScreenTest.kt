/*
 * Builds the debug options screen on a loaded app model and checks that its check items mirror
 * their general options and write back to them. It checks that the device time-zone item defaults
 * to on for a home in a questionable time region. It also checks how nodes are found, rebuilt and
 * disposed. setUp runs the model load to completion on the main looper, then registers the home
 * location the screen reads.
 */
package settingsscreen

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import optionitems.CheckItem
import optionitems.GroupItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions

@RunWith(RobolectricTestRunner::class)
class DebugOptionsScreenTest {
    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        // The load task is started and the main looper idled, so the posted loading work finishes
        // before any screen is built.
        val task = YoModel.LoadTask()
        YoModel.loadTask = task
        task.start()
        ShadowLooper.idleMainLooper()
        // a home in Crimea: a place in Ukraine that the server puts in another time zone
        YoModel.locationManager.fixedHomeId = "694423"
        // checkNotNull stops the setup if parsing yields null.
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"694423","latitude":"44.95","longitude":"34.1","path":"690791/703883","e_time_zone":"Europe/Simferopol"}}""")))
    }

    @Test
    fun checkItemsShowTheOptionsAndWriteThemBack() {
        val screen = DebugOptionsScreen()
        screen.buildItems()

        // requireNode finds an item by id, and each check item's state starts from its option.
        val funItem = screen.requireNode("fun") as CheckItem
        assertEquals(GeneralOptions.haveFun.isEnabled, funItem.state.value)
        // Flipping the state writes the new value straight back to the option.
        funItem.state.value = !funItem.state.value
        assertEquals(funItem.state.value, GeneralOptions.haveFun.isEnabled)

        val exitItem = screen.requireNode("exit_confirmation") as CheckItem
        exitItem.state.value = !GeneralOptions.toShowExitConfirmation
        assertEquals(exitItem.state.value, GeneralOptions.toShowExitConfirmation)

        // on by default for a home in a questionable time region, until the user chooses
        val tzItem = screen.requireNode("show_device_time_for_home") as CheckItem
        // The option is nullable: null means the user has not chosen, and only then is the default
        // of on checked.
        if (GeneralOptions.toShowDeviceTimeZoneForHome == null) assertTrue(tzItem.state.value)
        assertTrue(tzItem.isVisible)
        tzItem.state.value = !tzItem.state.value
        // After the toggle the option holds an explicit choice instead of null.
        assertEquals(tzItem.state.value, GeneralOptions.toShowDeviceTimeZoneForHome)
        assertTrue(LocationInfoCollection.get("694423").isQuestionableTimeRegion)
        // Parsed without being stored, a location with another zone id is not flagged.
        assertFalse(LocationInfo.parseJsonString(
            """{"server":{"id":"703448","latitude":"50.45","longitude":"30.52","path":"690791/703447","e_time_zone":"Europe/Kyiv"}}""")!!.isQuestionableTimeRegion)
    }

    @Test
    fun itemsSitInOneGroupAndAreFoundByIdThroughIt() {
        val screen = DebugOptionsScreen()
        screen.buildItems()
        screen.buildItems()

        // rebuilding starts from an empty list
        assertEquals(1, screen.items.size)
        val group = screen.items[0] as GroupItem
        // The single item is the group with id "main", and requireNode looks through it for the
        // children.
        assertSame(group, screen.requireNode("main"))
        assertTrue(screen.requireNode("send_report").isVisible)
        // The blocked accounts entry is shown only when user authentication is available.
        assertEquals(YoModel.isUserAuthAvailable, screen.requireNode("blocked_accounts").isVisible)
        assertEquals(null, screen.findNode("nothing"))
        try {
            screen.requireNode("nothing")
            // AssertionError is not an IllegalStateException, so it escapes the catch and fails
            // the test if nothing was thrown.
            throw AssertionError("no node expected")
        } catch (e: IllegalStateException) {
        }

        // disposing drops the items and disposes the group with its children
        screen.dispose()
        assertTrue(screen.items.isEmpty())
        assertTrue(group.children.isEmpty())
    }
}
