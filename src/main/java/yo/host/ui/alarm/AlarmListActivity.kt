/*
 * Lists the alarm clock's alarms from its content provider and lets the user add, toggle or delete
 * them. Every edit goes through change(). It runs the provider write and any scheduling call on a
 * background thread, then re-reads all rows sorted by time. It then rebuilds the adapter on the UI
 * thread and scrolls to selectedId. selectedId comes from the launching uri or from a newly
 * inserted alarm, and is -1 when there is nothing to show.
 */
package yo.host.ui.alarm

import android.app.Activity
import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import deskclock.DeskClock
import java.util.Calendar
import yo.alarm.lib.AlarmStateManager
import yo.app.R

/**
 * The alarm clock's alarms, read from its provider: time, label and whether each is on. An alarm
 * is added at a time picked from the toolbar; a tap turns it on or off, a long tap deletes it. Opened
 * with an alarm's uri, the list shows that alarm.
 */
class AlarmListActivity : AppCompatActivity() {
    /**
     * One list row. ArrayAdapter renders toString(), so title is the visible text, while id and
     * enabled drive the tap handlers.
     */
    private class AlarmRow(val id: Long, val title: String, val enabled: Boolean) {
        override fun toString(): String = title
    }

    private lateinit var listView: ListView
    /**
     * Alarm id to scroll to after each refresh; -1 matches no row, so no selection is made.
     */
    private var selectedId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_list_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.act_alarms)
        val add = toolbar.menu.add(Menu.NONE, R.id.alarm_add, Menu.NONE, R.string.alarm_add)
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        add.setOnMenuItemClickListener {
            pickTime()
            true
        }
        listView = findViewById(R.id.list)
        // A tap turns an alarm on or off, a long tap deletes it.
        listView.setOnItemClickListener { parent, _, position, _ ->
            val row = parent.getItemAtPosition(position) as AlarmRow
            // enabled is the value read at the last refresh, so the tap flips it. change() then
            // re-reads the rows, so the next tap sees the new state.
            change { setEnabled(row.id, !row.enabled) }
        }
        listView.setOnItemLongClickListener { parent, _, position, _ ->
            val row = parent.getItemAtPosition(position) as AlarmRow
            change { deleteAlarm(row.id) }
            true
        }
        selectedId = intent.data?.let { ContentUris.parseId(it) } ?: -1L
        // An empty action makes change() only load and show the list.
        change {}
    }

    private fun alarmsUri(): Uri {
        // checkNotNull throws IllegalStateException while DeskClock.providerAuthority is unset.
        // Every caller here runs on change()'s worker thread, so that is where it would be thrown.
        val authority = checkNotNull(DeskClock.providerAuthority) { "Alarm provider authority is not set" }
        return Uri.parse("content://$authority/alarms")
    }

    private fun pickTime() {
        val now = Calendar.getInstance()
        // The picker starts at the current hour and minute and follows the device's 24-hour
        // setting. The chosen time is inserted through change(), off the main thread.
        TimePickerDialog(this, { _, hour, minutes ->
            change { addAlarm(hour, minutes) }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show()
    }

    private fun addAlarm(hour: Int, minutes: Int) {
        val values = ContentValues()
        values.put("hour", hour)
        values.put("minutes", minutes)
        values.put("enabled", 1)
        // A null uri from insert means no row was added, so nothing is scheduled and selectedId
        // keeps its old value.
        val uri = contentResolver.insert(alarmsUri(), values) ?: return
        // The new alarm becomes the row the following refresh scrolls to.
        selectedId = ContentUris.parseId(uri)
        AlarmStateManager.scheduleAlarm(this, selectedId)
    }

    private fun setEnabled(id: Long, enabled: Boolean) {
        val values = ContentValues()
        values.put("enabled", if (enabled) 1 else 0)
        contentResolver.update(ContentUris.withAppendedId(alarmsUri(), id), values, null, null)
        if (enabled) {
            AlarmStateManager.scheduleAlarm(this, id)
        } else {
            AlarmStateManager.unscheduleAlarm(this, id)
        }
    }

    private fun deleteAlarm(id: Long) {
        // The alarm is unscheduled while its row still exists in the provider, and only then
        // deleted.
        AlarmStateManager.unscheduleAlarm(this, id)
        contentResolver.delete(ContentUris.withAppendedId(alarmsUri(), id), null, null)
    }

    /**
     * Makes the change off the main thread, then shows the alarms as they are now.
     */
    private fun change(action: () -> Unit) {
        // The provider write and the query both run on a plain background thread; only the adapter
        // swap goes back to the UI thread.
        Thread {
            action()
            val rows = readAlarms()
            runOnUiThread {
                // The thread can outlive the activity, so a finishing or destroyed activity is
                // left untouched.
                if (isFinishing || isDestroyed) return@runOnUiThread
                listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
                // indexOfFirst gives -1 when selectedId is not among the rows, for example -1
                // itself or a deleted alarm; the list position is then left as it is.
                val position = rows.indexOfFirst { it.id == selectedId }
                if (position >= 0) {
                    listView.setSelection(position)
                }
            }
        }.start()
    }

    private fun readAlarms(): List<AlarmRow> {
        val uri = alarmsUri()
        val columns = arrayOf("_id", "hour", "minutes", "enabled", "label")
        // Rows come ordered by hour and then minutes, earliest time of day first. A null cursor
        // shows an empty list.
        val cursor = contentResolver.query(uri, columns, null, null, "hour, minutes") ?: return emptyList()
        val rows = ArrayList<AlarmRow>()
        // The device's own time format, 24-hour or with AM/PM.
        val timeFormat = DateFormat.getTimeFormat(this)
        cursor.use {
            while (it.moveToNext()) {
                // Only the hour and minute are set on today's calendar, and only that time part is
                // formatted.
                val time = Calendar.getInstance()
                // Column indexes follow the columns array: 0 _id, 1 hour, 2 minutes, 3 enabled, 4
                // label.
                time.set(Calendar.HOUR_OF_DAY, it.getInt(1))
                time.set(Calendar.MINUTE, it.getInt(2))
                val enabled = it.getInt(3) != 0
                val state = getString(if (enabled) R.string.act_alarm_on else R.string.act_alarm_off)
                val label = it.getString(4)
                val title = StringBuilder(timeFormat.format(time.time))
                if (!label.isNullOrEmpty()) {
                    title.append("  ").append(label)
                }
                // For example, an enabled alarm at 7:05 labelled Work gives the formatted 7:05,
                // two spaces, Work, two spaces, then the on text in parentheses. An empty or null
                // label adds nothing.
                title.append("  (").append(state).append(")")
                rows.add(AlarmRow(it.getLong(0), title.toString(), enabled))
            }
        }
        return rows
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Opens the plain list with no uri, so no row is selected.
            activity.startActivity(Intent(activity, AlarmListActivity::class.java))
        }

        /**
         * Opens the list showing the alarm [uri] points at; without a uri it is the plain list.
         */
        @JvmStatic
        fun open(activity: Activity, uri: Uri?) {
            // A null uri leaves the intent without data, which onCreate reads as -1.
            val intent = Intent(activity, AlarmListActivity::class.java)
            intent.data = uri
            activity.startActivity(intent)
        }
    }
}
