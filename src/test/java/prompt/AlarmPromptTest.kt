/*
 * Drives a ringing alarm end to end under Robolectric. An alarm row is inserted through the
 * content resolver and scheduled, the matching shadow AlarmManager alarm is fired, and the test
 * waits for the main screen's alarm prompt before tapping its buttons. After each tap it first
 * waits on the instance table, then checks notifications, the alarm row and the scheduled alarms,
 * so these waits must come before the checks that depend on them.
 */
package prompt

import alarms.AlarmInstance
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.alarm.lib.AlarmStateManager
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * A ringing alarm shows its prompt on the main screen: a tap on Dismiss turns the alarm off, a tap
 * on Snooze rings it again 10 minutes later.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["prompt.AlarmPrompt"])
class AlarmPromptTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Content URI of the alarm table that rows are inserted into and read back from.
     */
    private val alarmsUri = Uri.parse("content://yo.free.deskclock.provider/alarms")

    /**
     * Adds an alarm as the alarm list does, fires it as AlarmManager would and waits for the prompt.
     */
    private fun ring(prompt: AlarmPrompt, hour: Int): AlarmInstance {
        // The alarm rings at minute 5 of the given hour. Distinct hours keep the two alarms'
        // trigger times apart, which the lookup by trigger time below relies on.
        val values = ContentValues()
        values.put("hour", hour)
        values.put("minutes", 5)
        values.put("enabled", 1)
        // The id parsed from the URI returned by the insert is what the state manager schedules.
        AlarmStateManager.scheduleAlarm(app, ContentUris.parseId(checkNotNull(app.contentResolver.insert(alarmsUri, values))))
        // The instance just scheduled is taken as the last one listed.
        val instance = AlarmInstance.getInstances(app.contentResolver).last()
        // Only the AlarmManager alarm whose trigger matches this instance's alarm time is fired;
        // checkNotNull fails the test if scheduling set none.
        alarms.fireAlarm(checkNotNull(alarms.scheduledAlarms.find { it.triggerAtMs == instance.alarmTime.timeInMillis }))
        HostTestSupport.idleUntil { prompt.isOpen && prompt.isVisible }
        return instance
    }

    @Test
    fun dismissTurnsTheAlarmOffAndSnoozeRingsItTenMinutesLater() {
        val fragment = ScreenTestSupport.start()
        val prompt = fragment.win.root.screen.alarmPrompt
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        val dismissed = ring(prompt, 22)
        assertEquals(1, notifications.size())
        ScreenTestSupport.tap(fragment, prompt.dismissButton)
        // Dismiss deletes the instance, so the instance's absence marks the end of the dismiss
        // work before anything else is checked.
        HostTestSupport.idleUntil { AlarmInstance.getInstance(app.contentResolver, dismissed.id) == null }
        assertEquals(0, notifications.size())
        // The alarm row itself remains, and its enabled column reads back as 0.
        checkNotNull(app.contentResolver.query(ContentUris.withAppendedId(alarmsUri, dismissed.alarmId), arrayOf("enabled"), null, null, null)).use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
        assertNull(alarms.scheduledAlarms.find { it.triggerAtMs == dismissed.alarmTime.timeInMillis })

        val snoozed = ring(prompt, 7)
        val snoozeStart = System.currentTimeMillis()
        ScreenTestSupport.tap(fragment, prompt.snoozeButton)
        HostTestSupport.idleUntil { AlarmInstance.getInstance(app.contentResolver, snoozed.id)?.alarmState == AlarmStateManager.SNOOZE_STATE }
        // Pending main-looper work runs once more after the state change, before the notification
        // count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.size())
        val snoozeTime = checkNotNull(AlarmInstance.getInstance(app.contentResolver, snoozed.id)).alarmTime.timeInMillis
        // The new ring time must fall more than 9 and at most 10 minutes after the moment taken
        // just before the tap: a tap at t ms gives a time in (t + 540000, t + 600000].
        assertTrue(snoozeTime > snoozeStart + 9 * 60_000 && snoozeTime <= snoozeStart + 10 * 60_000)
        // The snooze time is also the next alarm scheduled with AlarmManager, and snoozing
        // finishes the hosting activity.
        assertEquals(snoozeTime, alarms.peekNextScheduledAlarm()?.triggerAtMs)
        assertTrue(fragment.requireActivity().isFinishing)
    }
}
