package billing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import args.ArgumentMap
import bundles.BundleReader
import subscription.SubscriptionViewModel
import yo.activity.subscription.SubscriptionPickerFragment

/**
 * The screen where the user orders the full version: the subscription picker, set up from the
 * intent's extras.
 */
class PlayActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)
        viewModel.onViewCreated(ArgumentMap(BundleReader.toMap(intent.extras ?: Bundle())))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, SubscriptionPickerFragment())
                .commit()
        }
    }

    override fun onDestroy() {
        if (isFinishing) {
            ViewModelProvider(this).get(SubscriptionViewModel::class.java).onViewDestroyed()
        }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SOURCE = "source"
        const val EXTRA_SALE_MODE = "saleMode"
        const val EXTRA_REMINDER = "reminder"

        /**
         * [source] tells where the order started, for the statistics.
         */
        @JvmStatic
        fun getOrderYoPlusIntent(context: Context, source: Int, saleMode: Boolean, reminder: Boolean): Intent {
            val intent = Intent(context, PlayActivity::class.java)
            intent.putExtra(EXTRA_SOURCE, source)
            intent.putExtra(EXTRA_SALE_MODE, saleMode)
            intent.putExtra(EXTRA_REMINDER, reminder)
            return intent
        }
    }
}
