/*
 * Builds the advanced settings activity with the host loaded and drives its preference fragment by
 * preference key. The fun switch is checked against GeneralOptions.haveFun before and after a
 * click. The banned accounts row must start the blocked commenters screen in banned mode without
 * finishing. The report row must set result code 5 and finish the screen.
 */
package yo.host.ui.options

import android.os.Looper
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qa.CommentersListExtras
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.options.comments.BlockedCommentersActivity
import yo.lib.mp.model.options.GeneralOptions

/**
 * The advanced settings: each row is an item of the debug options screen; a switch saves its
 * option, the accounts rows open the commenters list in their mode, and the report row closes the
 * screen with its result code for the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.options.AdvancedActivity"])
class AdvancedActivityTest {
    @Test
    fun rowsSaveOptionsOpenListsAndReturnTheReportResult() {
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(AdvancedActivity::class.java).setup().get()
        // Idling lets the preference fragment attach before it is looked up; single() fails unless
        // there is exactly one fragment.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Advanced", activity.title)
        val fragment = activity.supportFragmentManager.fragments.single() as AdvancedActivity.AdvancedSettingsFragment

        val funRow = fragment.findPreference<SwitchPreferenceCompat>("fun")!!
        assertEquals("I want to have fun", funRow.title)
        // The option's state is read rather than assumed, so the test holds whichever way the
        // option starts.
        val wasEnabled = GeneralOptions.haveFun.isEnabled
        assertEquals(wasEnabled, funRow.isChecked)
        funRow.performClick()
        assertEquals(!wasEnabled, GeneralOptions.haveFun.isEnabled)

        fragment.findPreference<Preference>("banned_accounts")!!.performClick()
        // nextStartedActivity takes the recorded intent off the shadow's queue, so each launch is
        // read once.
        val list = shadowOf(activity).nextStartedActivity
        assertEquals(BlockedCommentersActivity::class.java.name, list.component!!.className)
        assertEquals(CommentersListExtras.MODE_BANNED, list.getStringExtra(CommentersListExtras.EXTRA_MODE))
        // The commenters list opens on top, and the advanced screen stays open.
        assertTrue(!activity.isFinishing)

        fragment.findPreference<Preference>("send_report")!!.performClick()
        // The result code is read from the shadow as set by the row's click.
        assertEquals(5, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
