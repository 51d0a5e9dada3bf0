package yo.tv

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import yo.app.R

/**
 * Hosts the TV location search: the search and its location loader share
 * [R.id.search_fragment]; the location picked is the activity's result ("extraLocationId",
 * "extraName"). The intent carries the location server's address ("extraLocationServerUrl") and
 * the language ("extraLanguage").
 */
class TvSearchActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.search_fragment })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.search_fragment, TvSearchFragment()).commit()
        }
    }

    companion object {
        const val EXTRA_LOCATION_ID = "extraLocationId"
        const val EXTRA_LOCATION_SERVER_URL = "extraLocationServerUrl"
        const val EXTRA_LANGUAGE = "extraLanguage"
    }
}
