/*
 * Receives change-state broadcasts, loads the instance named by the intent's data URI, tracks the
 * change as an event and applies the new state. scheduleAlarm replaces an alarm's instances with
 * one silent instance at its next hour and minute. It then sets an AlarmManager alarm clock whose
 * fire intent is another change-state broadcast, so the receiver drives itself. A fired instance
 * goes to AlarmMonitor when the main screen takes it, or else to the main activity. Snooze or
 * dismiss of a ringing instance clears the AlarmService flag and broadcasts ACTION_ALARM_DONE.
 * DeskClock.providerAuthority must be set before any provider URI is built.
 */
package yo.alarm.lib

import alarms.AlarmInstance
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.util.Logger
import clock.ClockNavigation
import deskclock.DeskClock
import java.util.Calendar
import yo.host.YoHost

/**
 * The alarm clock's state machine. A change-state broadcast ([createStateChangeIntent]) moves an
 * instance to a state: silent instances wait for their time in AlarmManager, a fired one rings in
 * the main screen, a snoozed one waits [SNOOZE_MINUTES] more and a dismissed one ends, turning its
 * one-shot alarm off. The end of a ring is told with [ACTION_ALARM_DONE].
 */
class AlarmStateManager : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored; an intent without data, or whose instance no longer exists,
        // is dropped without effect.
        if (intent.action != CHANGE_STATE_ACTION) return
        val uri = intent.data ?: return
        // A missing extra gives -1, which matches no branch in setState, so only the event is
        // tracked.
        val state = intent.getIntExtra(ALARM_STATE_EXTRA, -1)
        val tag = intent.categories?.firstOrNull() ?: ""
        if (isDebug) {
            Logger.info(TAG, "onReceive: $uri, state=$state, tag=$tag")
        }
        val instance = AlarmInstance.getInstance(context.contentResolver, ContentUris.parseId(uri)) ?: return
        trackEvent("Alarm", tag, state.toString())
        setState(context, instance, state)
    }

    companion object {
        private const val TAG = "AlarmStateManager"

        @JvmField
        var isDebug = false

        @JvmField
        var eventTracker: ((String, String, String) -> Unit)? = null

        @JvmStatic
        fun trackEvent(category: String, action: String, label: String) {
            eventTracker?.invoke(category, action, label)
        }

        const val CHANGE_STATE_ACTION = "change_state"
        const val ALARM_STATE_EXTRA = "intent.extra.alarm.state"
        const val ACTION_ALARM_DONE = "deskclock.ALARM_DONE"
        const val ACTION_ALARM_TRIGGERED = "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED"
        const val ACTION_VIEW_ALARM = "com.trigg.alarmclock.ACTION_VIEW_ALARM"

        /**
         * The same values are stored in the provider's state column and carried in
         * ALARM_STATE_EXTRA, so both places must agree.
         */
        const val SILENT_STATE = 0
        const val SNOOZE_STATE = 4
        const val FIRED_STATE = 5
        const val DISMISSED_STATE = 7
        const val SNOOZE_MINUTES = 10

        private const val SCHEDULE_TAG = "ALARM_MANAGER"

        /**
         * The broadcast that moves [instance] to [state]; [tag] tells who asked for it.
         */
        @JvmStatic
        fun createStateChangeIntent(context: Context, tag: String, instance: AlarmInstance?, state: Int): Intent {
            val intent = Intent(context, AlarmStateManager::class.java)
            intent.action = CHANGE_STATE_ACTION
            if (instance != null) {
                intent.data = instance.contentUri
            }
            // The tag goes in as a category. Categories take part in intent matching, so fire
            // intents built with the same tag match each other.
            intent.addCategory(tag)
            intent.putExtra(ALARM_STATE_EXTRA, state)
            return intent
        }

        private fun providerUri(table: String): Uri {
            val authority = checkNotNull(DeskClock.providerAuthority) { "Alarm provider authority is not set" }
            return Uri.parse("content://$authority/$table")
        }

        /**
         * Gives the alarm its next instance, at the next time its hour and minutes come, in place
         * of the ones it had.
         */
        @JvmStatic
        fun scheduleAlarm(context: Context, alarmId: Long) {
            // The old instances go first, so afterwards the alarm has at most the one instance
            // inserted below.
            unscheduleAlarm(context, alarmId)
            val resolver = context.contentResolver
            val columns = arrayOf("hour", "minutes", "label")
            val cursor = resolver.query(ContentUris.withAppendedId(providerUri("alarms"), alarmId), columns, null, null, null) ?: return
            val values = ContentValues()
            cursor.use {
                if (!it.moveToFirst()) return
                val time = Calendar.getInstance()
                val now = time.timeInMillis
                time.set(Calendar.HOUR_OF_DAY, it.getInt(0))
                time.set(Calendar.MINUTE, it.getInt(1))
                time.set(Calendar.SECOND, 0)
                time.set(Calendar.MILLISECOND, 0)
                // Equal times count as past. Example: at 07:30 now, an alarm set for 07:30 or
                // 06:00 moves to tomorrow, while one for 08:00 stays today.
                if (time.timeInMillis <= now) {
                    time.add(Calendar.DAY_OF_YEAR, 1)
                }
                putTime(values, time)
                values.put(AlarmInstance.LABEL, it.getString(2))
            }
            values.put(AlarmInstance.ALARM_STATE, SILENT_STATE)
            values.put(AlarmInstance.ALARM_ID, alarmId)
            val uri = resolver.insert(providerUri(AlarmInstance.TABLE_NAME), values) ?: return
            // The inserted row is read back so schedule gets the stored instance and its id; a
            // null insert or read-back leaves it unscheduled.
            AlarmInstance.getInstance(resolver, ContentUris.parseId(uri))?.let { schedule(context, it) }
        }

        /**
         * Takes the alarm's instances out of AlarmManager and the provider.
         */
        @JvmStatic
        fun unscheduleAlarm(context: Context, alarmId: Long) {
            // Every instance is read and filtered here; each match loses its pending alarm before
            // its row is deleted.
            for (instance in AlarmInstance.getInstances(context.contentResolver)) {
                if (instance.alarmId == alarmId) {
                    cancel(context, instance)
                    context.contentResolver.delete(instance.contentUri, null, null)
                }
            }
        }

        /**
         * Only the date, hour and minute are stored, and seconds are dropped; MONTH is Calendar's
         * zero-based month.
         */
        private fun putTime(values: ContentValues, time: Calendar) {
            values.put(AlarmInstance.YEAR, time.get(Calendar.YEAR))
            values.put(AlarmInstance.MONTH, time.get(Calendar.MONTH))
            values.put(AlarmInstance.DAY, time.get(Calendar.DAY_OF_MONTH))
            values.put(AlarmInstance.HOUR, time.get(Calendar.HOUR_OF_DAY))
            values.put(AlarmInstance.MINUTES, time.get(Calendar.MINUTE))
        }

        private fun firePendingIntent(context: Context, instance: AlarmInstance): PendingIntent {
            val intent = createStateChangeIntent(context, SCHEDULE_TAG, instance, FIRED_STATE)
            // The request code is the instance id, so cancel builds a matching PendingIntent and
            // removes the one that schedule set.
            return PendingIntent.getBroadcast(context, instance.id.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        private fun schedule(context: Context, instance: AlarmInstance) {
            val show = ClockNavigation.createMainIntent(context)
            show.action = ACTION_VIEW_ALARM
            show.data = ContentUris.withAppendedId(providerUri("alarms"), instance.alarmId)
            val showIntent = PendingIntent.getActivity(context, instance.id.toInt(), show, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val info = AlarmManager.AlarmClockInfo(instance.alarmTime.timeInMillis, showIntent)
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // An exact alarm clock shown to the user; when it fires it sends the FIRED_STATE
            // broadcast back to onReceive.
            manager.setAlarmClock(info, firePendingIntent(context, instance))
        }

        private fun cancel(context: Context, instance: AlarmInstance) {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // PendingIntent matching ignores extras, so the rebuilt fire intent finds the alarm
            // set earlier.
            manager.cancel(firePendingIntent(context, instance))
        }

        private fun setInstanceState(context: Context, instance: AlarmInstance, state: Int, time: Calendar?) {
            val values = ContentValues()
            values.put(AlarmInstance.ALARM_STATE, state)
            if (time != null) {
                putTime(values, time)
            }
            context.contentResolver.update(instance.contentUri, values, null, null)
        }

        private fun setState(context: Context, instance: AlarmInstance, state: Int) {
            val wasFired = instance.alarmState == FIRED_STATE
            when (state) {
                SILENT_STATE -> schedule(context, instance)
                SNOOZE_STATE -> {
                    // Only a ringing instance is given a new time, now plus SNOOZE_MINUTES (07:30
                    // becomes 07:40), and has its ring ended. A snooze for an instance that is not
                    // ringing keeps its stored time and state.
                    if (wasFired) {
                        val time = Calendar.getInstance()
                        time.add(Calendar.MINUTE, SNOOZE_MINUTES)
                        setInstanceState(context, instance, SNOOZE_STATE, time)
                        ringEnded(context, "snooze")
                    }
                    // The row is read again so schedule uses the time just written, not the one in
                    // the loaded instance.
                    AlarmInstance.getInstance(context.contentResolver, instance.id)?.let { schedule(context, it) }
                }
                FIRED_STATE -> fire(context, instance)
                DISMISSED_STATE -> {
                    // Cancels the pending alarm, deletes the instance and sets the parent alarm's
                    // enabled column to 0, whether or not it was ringing.
                    cancel(context, instance)
                    context.contentResolver.delete(instance.contentUri, null, null)
                    val values = ContentValues()
                    values.put("enabled", 0)
                    context.contentResolver.update(ContentUris.withAppendedId(providerUri("alarms"), instance.alarmId), values, null, null)
                    if (wasFired) {
                        ringEnded(context, "dismiss")
                    }
                }
            }
        }

        /**
         * Rings the instance: the main screen takes it when it is shown, else the main activity is
         * started with its id.
         */
        private fun fire(context: Context, instance: AlarmInstance) {
            // The state is written first and the row read again, so receivers get the instance in
            // FIRED_STATE.
            setInstanceState(context, instance, FIRED_STATE, null)
            val fired = AlarmInstance.getInstance(context.contentResolver, instance.id) ?: return
            AlarmService.setRunning(true)
            val monitor = YoHost.getInstance().alarmMonitor
            // While the main screen is active, the alarm goes to it by signal and no activity is
            // started.
            if (monitor.isActive) {
                monitor.onAlarmStarted.dispatch(fired)
                return
            }
            val intent = ClockNavigation.createMainIntent(context)
            intent.action = ACTION_ALARM_TRIGGERED
            intent.putExtra(AlarmInstance.ID, fired.id)
            // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP with
            // SINGLE_TOP makes a running main activity take the intent in onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }

        private fun ringEnded(context: Context, reason: String) {
            AlarmService.setRunning(false)
            val intent = Intent(ACTION_ALARM_DONE)
            intent.setPackage(context.packageName)
            intent.putExtra("reason", reason)
            context.sendBroadcast(intent)
        }
    }
}
