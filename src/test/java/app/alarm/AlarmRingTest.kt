/*
 * Follows an alarm through the app: the main activity and its MainFragment, the alarm list opened
 * from the overflow menu, the time picker, then the alarm prompt back in the main screen.
 * Robolectric's shadows of NotificationManager and AlarmManager record notifications and scheduled
 * alarms, so the test fires the scheduled alarm itself and hands the activity it starts back to
 * the main activity as a new intent. Each screen is idled until ready before the next step.
 */
package app.alarm

import alarms.AlarmInstance
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import prompt.AlarmPrompt
import yo.activity.MainActivity
import yo.alarm.lib.AlarmStateManager
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.options.GeneralOptions

/**
 * An alarm added in the alarm list rings in the main screen at its time, and snooze moves it on;
 * an alarm intent without an instance id rings nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.alarm.AlarmController"])
class AlarmRingTest {
    @Test
    fun alarmAddedInTheListRingsInTheMainScreenAndSnoozeMovesItOn() {
        HostTestSupport.loadHost()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = main.get().supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        // The prompt and menus are read only after the app reports ready.
        HostTestSupport.idleUntil { fragment.isAppReady }
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val prompt = fragment.win.root.screen.alarmPrompt
        // the free edition runs under the package id "yo.app" here: the user has turned off the
        // alert that both editions are installed, which would take the intent first
        GeneralOptions.toShowUnlimitedVsFreeAlert = false

        // A triggered-alarm intent with no instance id must open no prompt and post no
        // notification.
        main.newIntent(Intent(AlarmStateManager.ACTION_ALARM_TRIGGERED))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prompt.isOpen)
        assertEquals(0, notifications.size())

        // the user opens the alarm list from the overflow menu and adds an alarm at 7:30
        fragment.overflowMenuController.open()
        // Clicking the popup's alarm item starts the list activity, which is then built from the
        // intent the main activity recorded.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.alarm).performClick()
        val list = Robolectric.buildActivity(AlarmListActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        // The main activity is paused and stopped, as it would be behind the list.
        main.pause().stop()
        val listView = list.get().findViewById<ListView>(R.id.list)
        // Adding waits for the list's adapter, so the new item can be counted.
        HostTestSupport.idleUntil { listView.adapter != null }
        list.get().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.alarm_add, 0)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the picker saves the alarm, and the list then shows exactly one item.
        HostTestSupport.idleUntil { listView.adapter?.count == 1 }

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The alarm just added must be scheduled, and in the local time zone it falls at 7:30.
        val scheduled = checkNotNull(alarms.peekNextScheduledAlarm())
        val time = Calendar.getInstance()
        time.timeInMillis = scheduled.triggerAtMs
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, time.get(Calendar.MINUTE))

        // its time comes: the main activity is started with the instance id and rings it
        alarms.fireAlarm(scheduled)
        shadowOf(Looper.getMainLooper()).idle()
        val ring = shadowOf(app).nextStartedActivity
        assertEquals(AlarmStateManager.ACTION_ALARM_TRIGGERED, ring.action)
        list.pause().stop().destroy()
        // The list is torn down and the main activity gets the ring intent and comes back to the
        // front.
        main.newIntent(ring).restart().resume()
        HostTestSupport.idleUntil { prompt.isOpen }
        assertEquals(1, notifications.size())
        // Ringing posts one notification and shows the main activity over the lock screen.
        assertTrue(main.get().isShownOverLockScreen())

        // Taken before snoozing so the bounds below enclose the new time.
        val snoozeStart = System.currentTimeMillis()
        prompt.finish(AlarmPrompt.RESULT_SNOOZE)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.size())
        val instance = checkNotNull(AlarmInstance.getInstance(app.contentResolver, ring.getLongExtra(AlarmInstance.ID, -1)))
        assertEquals(AlarmStateManager.SNOOZE_STATE, instance.alarmState)
        val snoozeTime = instance.alarmTime.timeInMillis
        // The snoozed time must fall in the tenth minute after snoozeStart: a start of 0 ms
        // accepts 540001 to 600000 ms, and it must also be the next alarm scheduled.
        assertTrue(snoozeTime > snoozeStart + 9 * 60_000 && snoozeTime <= snoozeStart + 10 * 60_000)
        assertEquals(snoozeTime, alarms.peekNextScheduledAlarm()?.triggerAtMs)
        // After snoozing, the main activity finishes.
        assertTrue(main.get().isFinishing)
    }
}
