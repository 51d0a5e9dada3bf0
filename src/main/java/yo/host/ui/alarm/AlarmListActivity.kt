package yo.host.ui.alarm

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import deskclock.DeskClock
import java.util.Calendar
import yo.app.R

/**
 * The alarm clock's alarms, read from its provider: time, label and whether each is on. Opened
 * with an alarm's uri, the list shows that alarm.
 */
class AlarmListActivity : AppCompatActivity() {
    private class AlarmRow(val id: Long, val title: String) {
        override fun toString(): String = title
    }

    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_list_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.act_alarms)
        listView = findViewById(R.id.list)
        val selectedId = intent.data?.let { ContentUris.parseId(it) } ?: -1L
        Thread {
            val rows = readAlarms()
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
                val position = rows.indexOfFirst { it.id == selectedId }
                if (position >= 0) {
                    listView.setSelection(position)
                }
            }
        }.start()
    }

    private fun readAlarms(): List<AlarmRow> {
        val authority = checkNotNull(DeskClock.providerAuthority) { "Alarm provider authority is not set" }
        val uri = Uri.parse("content://$authority/alarms")
        val columns = arrayOf("_id", "hour", "minutes", "enabled", "label")
        val cursor = contentResolver.query(uri, columns, null, null, "hour, minutes") ?: return emptyList()
        val rows = ArrayList<AlarmRow>()
        val timeFormat = DateFormat.getTimeFormat(this)
        cursor.use {
            while (it.moveToNext()) {
                val time = Calendar.getInstance()
                time.set(Calendar.HOUR_OF_DAY, it.getInt(1))
                time.set(Calendar.MINUTE, it.getInt(2))
                val state = getString(if (it.getInt(3) != 0) R.string.act_alarm_on else R.string.act_alarm_off)
                val label = it.getString(4)
                val title = StringBuilder(timeFormat.format(time.time))
                if (!label.isNullOrEmpty()) {
                    title.append("  ").append(label)
                }
                title.append("  (").append(state).append(")")
                rows.add(AlarmRow(it.getLong(0), title.toString()))
            }
        }
        return rows
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AlarmListActivity::class.java))
        }

        /**
         * Opens the list showing the alarm [uri] points at; without a uri it is the plain list.
         */
        @JvmStatic
        fun open(activity: Activity, uri: Uri?) {
            val intent = Intent(activity, AlarmListActivity::class.java)
            intent.data = uri
            activity.startActivity(intent)
        }
    }
}
