/*
 * Exercises the custom preference rows directly, without a settings screen. Each row is built on
 * the application context and bound to a view holder made from its own layout, and then its views
 * are read. The subscription test swaps the license manager's billing model and restores it in
 * finally, because that model is shared state. The sound test binds twice to check that the row,
 * not the seek bar, holds the volume.
 */
package yo.host.ui.options

import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.util.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingModel

/**
 * The settings rows: the subscription row's texts follow the billing state, the alert row reacts
 * only through its button, the list row has no summary, and the sound row keeps its volume
 * across binds and reports it once a drag ends.
 */
@RunWith(RobolectricTestRunner::class)
class OptionPreferencesTest {
    /**
     * Read on each access rather than cached, so it is the application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Rows reach the application through AppContext, so it is set before each test.
        AppContext.application = RuntimeEnvironment.getApplication()
    }

    /**
     * Inflates the layout with no parent and wraps the root in a test view holder, so every call
     * gives fresh views.
     */
    private fun holder(layout: Int): PreferenceViewHolder =
        PreferenceViewHolder.createInstanceForTests(LayoutInflater.from(context).inflate(layout, null))

    @Test
    fun subscriptionRowFollowsTheBillingState() {
        val row = SubscriptionPreference(context)
        val licenseManager = YoModel.licenseManager
        val saved = licenseManager.billingModel
        try {
            licenseManager.billingModel = null
            // Binding needs a billing model; without one it throws IllegalStateException.
            assertThrows(IllegalStateException::class.java) { row.onBindViewHolder(holder(R.layout.subscription_preference)) }

            val billing = BillingModel()
            licenseManager.billingModel = billing
            var h = holder(R.layout.subscription_preference)
            row.onBindViewHolder(h)
            assertEquals("Remove limitations", h.itemView.findViewById<TextView>(R.id.title).text)
            assertEquals("No ads. All landscapes available.", h.itemView.findViewById<TextView>(R.id.summary).text)

            // Unlocking for people changes the title, and a new holder is bound so the earlier
            // views do not carry over.
            billing.isUnlockedForPeople = true
            h = holder(R.layout.subscription_preference)
            row.onBindViewHolder(h)
            assertEquals("Временно разблокировано", h.itemView.findViewById<TextView>(R.id.title).text)
        } finally {
            // Restoring in finally keeps the shared billing model in place even when an assertion
            // fails.
            licenseManager.billingModel = saved
        }
    }

    @Test
    fun alertRowReactsOnlyThroughItsButton() {
        val row = AlertPreference(context)
        row.setText("Allow notifications")
        var clicks = 0
        row.clickListener = { clicks++ }
        val h = holder(R.layout.alert_preference)
        row.onBindViewHolder(h)
        val text = h.itemView.findViewById<TextView>(R.id.text)
        assertEquals("Allow notifications", text.text)
        // Until setButtonText is called, the button shows the text it has after binding.
        assertEquals("[Button]", h.itemView.findViewById<TextView>(R.id.button).text)
        row.setButtonText("Allow")
        // setButtonText after a bind updates the button that is already bound.
        assertEquals("Allow", h.itemView.findViewById<TextView>(R.id.button).text)
        // The row view itself is not clickable; only the button reaches clickListener, which
        // counts one click here.
        assertFalse(h.itemView.isClickable)
        h.itemView.findViewById<TextView>(R.id.button).performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun listRowShowsNoSummary() {
        val row = CustomListPreference(context)
        row.entries = arrayOf("Celsius", "Fahrenheit")
        row.entryValues = arrayOf("c", "f")
        row.value = "f"
        // The summary stays null even with a value chosen.
        assertNull(row.summary)
    }

    @Test
    fun soundRowKeepsItsVolumeAndReportsItWhenADragEnds() {
        val row = SoundPreference(context)
        row.title = "Rain"
        row.progress = 30
        val reported = ArrayList<Any>()
        // The listener returns true, so each reported value is accepted.
        row.setOnPreferenceChangeListener { _, value -> reported.add(value); true }

        val first = holder(R.layout.sound_preference)
        row.onBindViewHolder(first)
        val seekBar = first.itemView.findViewById<SeekBar>(R.id.seekBar)
        assertEquals(30, seekBar.progress)
        assertEquals("Rain", first.itemView.findViewById<TextView>(R.id.soundName).text)

        // The listener the row set on the seek bar is taken from its shadow and called by hand to
        // simulate a drag.
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = 70
        // Progress changes during the drag are not reported.
        assertTrue(reported.isEmpty())
        listener.onStopTrackingTouch(seekBar)
        // Stopping the drag reports the final value, 70, once.
        assertEquals(listOf<Any>(70), reported)

        // A rebind starts the new seek bar where the old one was left.
        val second = holder(R.layout.sound_preference)
        row.onBindViewHolder(second)
        // Both the new seek bar and the row's progress hold 70 from the stopped drag, not the
        // initial 30.
        assertEquals(70, second.itemView.findViewById<SeekBar>(R.id.seekBar).progress)
        assertEquals(70, row.progress)
        row.onDetached()
    }
}
