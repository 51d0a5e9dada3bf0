/*
 * Hosts the Advanced settings screen: the activity sets its title and supplies a preference
 * fragment built from the advanced_settings XML. The fragment's view model is a
 * DebugOptionsScreen. Preference clicks are dispatched by key: two keys finish the activity with a
 * result code for the caller, and the others open a dialog or the commenters list.
 */
package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import app.alarm.RootDomainDialog
import ji.BaseActivity
import settingsscreen.DebugOptionsScreen
import settingsscreen.OptionsScreenBase
import pa.BaseSettingsFragment
import qa.CommentersListExtras
import i18n.Localizer
import yo.app.R
import yo.host.YoHost
import yo.host.ui.options.comments.BlockedCommentersActivity
import yo.lib.mp.model.YoModel

class AdvancedActivity : BaseActivity(YoHost.getInstance().readinessGate, android.R.id.content) {

    override fun doCreate(savedInstanceState: Bundle?) {
        setTitle(Localizer.translate("Advanced"));
    }

    override fun createFragment(savedInstanceState: Bundle?): Fragment {
        return AdvancedSettingsFragment()
    }

    class AdvancedSettingsFragment : BaseSettingsFragment(R.xml.advanced_settings) {
        override fun getViewModel(): OptionsScreenBase {
            // ViewModelProvider(this) scopes the view model to this fragment, so repeated calls
            // return the same instance.
            return ViewModelProvider(this).get(DebugOptionsScreen::class.java);
        }

        public override fun onPreferenceTreeClick(preference: Preference): Boolean {
            val key = preference.key
            val activity = requireActivity()
            // Keys are compared ignoring case; any key not matched here returns false.
            if ("send_report".equals(key, ignoreCase = true)) {
                // The thank-you toast appears only when email is unavailable; in both cases result
                // code 5 goes back to the caller and the activity finishes.
                if (!YoModel.isEmailAvailable) {
                    Toast.makeText(requireActivity(), Localizer.translate("Thank you!"), Toast.LENGTH_SHORT).show()
                }
                activity.setResult(5)
                activity.finish()
            } else if ("root_domain".equals(key, ignoreCase = true)) {
                val context = this.requireContext()
                RootDomainDialog.show2(context)
            } else if ("advertising".equals(key, ignoreCase = true)) {
                // Result code 8 tells the caller which item was chosen before this screen closes.
                activity.setResult(8)
                activity.finish()
            } else if ("blocked_accounts".equals(key, ignoreCase = true)) {
                // Opened without a mode extra, while the banned item below sets MODE_BANNED on the
                // same activity.
                startActivity(Intent(requireActivity(), BlockedCommentersActivity::class.java))
            } else if ("banned_accounts".equals(key, ignoreCase = true)) {
                val intent = Intent(requireActivity(), BlockedCommentersActivity::class.java)
                intent.putExtra(CommentersListExtras.EXTRA_MODE, CommentersListExtras.MODE_BANNED)
                startActivity(intent)
            } else {
                // Returning false leaves the click to the default preference handling.
                return false
            }
            return true
        }
    }
}
