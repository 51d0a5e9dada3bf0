/*
 * Works the alarm list through its UI and through the deskclock provider. setUp points the clock
 * code at the free provider authority and the main activity, opens the list, and adds one alarm at
 * 6:15 through the toolbar's add action and the time picker. So every test starts with one enabled
 * alarm, one instance and one scheduled system alarm. The tests then turn the alarm off, on and
 * delete it with list clicks, move the instance through state change broadcasts, and replay a
 * boot. Each result is read back from the shadow AlarmManager and the content provider.
 */
package yo.host.ui.alarm

import alarms.AlarmInstance
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import clock.ClockNavigation
import com.android.deskclock.YoAlarmInitReceiver
import deskclock.DeskClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import yo.activity.MainActivity
import yo.alarm.lib.AlarmStateManager
import yo.app.R
import yo.host.HostTestSupport

/**
 * The alarm list turns an alarm off and on and deletes it; a dismissed instance turns its alarm
 * off; after a reboot the instances are scheduled again.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmListTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var alarms: ShadowAlarmManager
    private lateinit var listView: ListView

    @Before
    fun setUp() {
        DeskClock.setProviderAuthority("yo.free.deskclock.provider")
        ClockNavigation.setMainActivityClass(MainActivity::class.java)
        alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val list = Robolectric.buildActivity(AlarmListActivity::class.java).setup().get()
        listView = list.findViewById(R.id.list)
        // The adapter is only set once the list has loaded, so the clicks wait for it.
        HostTestSupport.idleUntil { listView.adapter != null }
        list.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.alarm_add, 0)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Sets the hour and minute of the new alarm; the positive button saves it.
        picker.updateTime(6, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new alarm shows as the single row once the save has landed.
        HostTestSupport.idleUntil { listView.adapter?.count == 1 }
    }

    /**
     * A row's item is read through its string, which ends in "(On)" or "(Off)".
     */
    private fun rowText(): String = listView.adapter.getItem(0).toString()

    @Test
    fun tapTurnsTheAlarmOffAndOnAndLongTapDeletesIt() {
        // Turning the alarm off removes both its instance and the scheduled system alarm.
        shadowOf(listView).performItemClick(0)
        HostTestSupport.idleUntil { rowText().endsWith("(Off)") }
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(AlarmInstance.getInstances(app.contentResolver).isEmpty())

        // Turning it back on schedules one system alarm again.
        shadowOf(listView).performItemClick(0)
        HostTestSupport.idleUntil { rowText().endsWith("(On)") }
        assertEquals(1, alarms.scheduledAlarms.size)

        // The listener is called directly, with no view.
        listView.onItemLongClickListener.onItemLongClick(listView, null, 0, 0)
        HostTestSupport.idleUntil { listView.adapter.count == 0 }
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(AlarmInstance.getInstances(app.contentResolver).isEmpty())
    }

    @Test
    fun dismissingARingingInstanceTurnsItsAlarmOff() {
        // The single instance that setUp created.
        val instance = AlarmInstance.getInstances(app.contentResolver).single()
        val values = ContentValues()
        values.put(AlarmInstance.ALARM_STATE, AlarmStateManager.FIRED_STATE)
        // Writing FIRED into the provider puts the instance in the ringing state without waiting
        // for the alarm time.
        app.contentResolver.update(instance.contentUri, values, null, null)
        val reasons = ArrayList<String?>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reasons.add(intent.getStringExtra("reason"))
            }
        }, IntentFilter(AlarmStateManager.ACTION_ALARM_DONE), Context.RECEIVER_NOT_EXPORTED)

        // The state change intent asks for DISMISSED on this instance.
        app.sendBroadcast(AlarmStateManager.createStateChangeIntent(app, "DISMISS_TEST", instance, AlarmStateManager.DISMISSED_STATE))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AlarmInstance.getInstance(app.contentResolver, instance.id))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Exactly one done broadcast is expected, with the reason "dismiss".
        assertEquals(listOf("dismiss"), reasons)
        val cursor = checkNotNull(app.contentResolver.query(Uri.parse("content://yo.free.deskclock.provider/alarms"), arrayOf("enabled"), null, null, null))
        cursor.use {
            // The test has one alarm, so the first row is that alarm; enabled 0 means dismissing
            // turned it off.
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
    }

    @Test
    fun afterARebootTheInstancesAreScheduledAgain() {
        // The trigger time of the instance that setUp scheduled, kept to compare after the reboot.
        val time = checkNotNull(alarms.peekNextScheduledAlarm()).triggerAtMs
        // Clears all scheduled alarms, as a reboot would.
        app.getSystemService(AlarmManager::class.java).cancelAll()
        assertNull(alarms.peekNextScheduledAlarm())
        // The receiver setup runs before the boot broadcast is sent.
        YoAlarmInitReceiver.init(app)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        HostTestSupport.idleUntil { alarms.peekNextScheduledAlarm() != null }
        // The rescheduled alarm fires at the same time as before.
        assertEquals(time, checkNotNull(alarms.peekNextScheduledAlarm()).triggerAtMs)
    }
}
