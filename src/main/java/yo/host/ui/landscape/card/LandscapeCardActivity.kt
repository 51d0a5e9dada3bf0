/*
 * Hosts one LandscapeCardFragment and hands it the intent's extras as its arguments.
 */
package yo.host.ui.landscape.card

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.landscape.LandscapeCardFragment

/**
 * Shows the card of one landscape; the intent's extras are the card's arguments.
 */
class LandscapeCardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment it already has; adding
        // another would stack a second card.
        if (savedInstanceState != null) return
        val fragment = LandscapeCardFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
