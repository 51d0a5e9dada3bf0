package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import yo.app.R

/**
 * The app's settings list. Picking an entry closes the screen with the entry's code as the
 * result, and the main screen carries it out (subscription, about, live wallpaper, privacy form,
 * update check, rating, weather report). The advanced screen's result (report, advertising) is
 * passed on in the same way.
 */
class SettingsActivity : AppCompatActivity() {
    private class Entry(val code: Int, val title: String) {
        override fun toString(): String = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_list_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.act_settings)
        val entries = listOf(
            Entry(RESULT_SUBSCRIPTION, getString(R.string.act_subscription)),
            Entry(RESULT_LIVE_WALLPAPER, getString(R.string.act_live_wallpaper)),
            Entry(RESULT_REPORT_WEATHER, getString(R.string.act_report_weather)),
            Entry(RESULT_RATE, getString(R.string.act_rate)),
            Entry(RESULT_CHECK_UPDATE, getString(R.string.act_check_update)),
            Entry(RESULT_PRIVACY, getString(R.string.act_privacy)),
            Entry(RESULT_ABOUT, getString(R.string.act_about)),
            Entry(ENTRY_ADVANCED, getString(R.string.act_advanced))
        )
        val list = findViewById<ListView>(R.id.list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries)
        list.setOnItemClickListener { _, _, position, _ ->
            if (entries[position].code == ENTRY_ADVANCED) {
                startActivityForResult(Intent(this, AdvancedActivity::class.java), REQUEST_ADVANCED)
                return@setOnItemClickListener
            }
            setResult(entries[position].code)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADVANCED && resultCode != RESULT_CANCELED) {
            setResult(resultCode)
            finish()
        }
    }

    companion object {
        const val RESULT_SUBSCRIPTION = 1
        const val RESULT_ABOUT = 5
        const val RESULT_LIVE_WALLPAPER = 7
        const val RESULT_PRIVACY = 8
        const val RESULT_CHECK_UPDATE = 9
        const val RESULT_RATE = 10
        const val RESULT_REPORT_WEATHER = 11
        private const val ENTRY_ADVANCED = -1
        private const val REQUEST_ADVANCED = 1
    }
}
