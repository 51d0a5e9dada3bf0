/*
 * Opens the landscape organizer fragment over the whole screen and turns the view model's result
 * into the activity's result. The result callback sets RESULT_OK with the picked landscape id and
 * finishes the activity.
 */
package tv.landscape.organizer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import organizer.LandscapeOrganizerViewModel
import yo.host.ui.landscape.LandscapeViewModels

/**
 * Hosts the TV landscape organizer; the intent's extras are the organizer's arguments, and the
 * landscape picked is the activity's result ([EXTRA_LANDSCAPE_ID]).
 */
class TvLandscapeOrganizerActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the browse fragment takes its view model from this activity
        val viewModel = ViewModelProvider(this, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
        viewModel.setOnResult { result ->
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_LANDSCAPE_ID, result.landscapeId))
            finish()
        }
        // Runs only on first creation; after a recreation the fragment manager brings back the
        // fragment already added.
        if (savedInstanceState == null) {
            val organizer = LandscapeOrganizerFragment2()
            // With no extras the fragment gets an empty bundle, never null arguments.
            organizer.arguments = intent.extras ?: Bundle()
            supportFragmentManager.beginTransaction().add(android.R.id.content, organizer).commit()
        }
    }

    companion object {
        const val EXTRA_LANDSCAPE_ID = "extraLandscapeId"
    }
}
