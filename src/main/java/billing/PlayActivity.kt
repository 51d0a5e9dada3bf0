/*
 * Runs the full-version order screen. The subscription view model receives the intent extras as an
 * argument map. Its events and its view state drive the screen: the picker fragment is added once
 * the variants section may show. Purchase events go to the store's launcher, and a close event
 * finishes the screen. Listeners are added in onCreate and removed in onDestroy. The view model is
 * told the view is gone only when the screen really finishes.
 */
package billing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.billing.BillingLauncher
import args.ArgumentMap
import bundles.BundleReader
import subscription.SubscriptionViewModel
import yo.activity.subscription.SubscriptionPickerFragment
import yo.lib.mp.model.YoModel

/**
 * The screen where the user orders the full version: the subscription picker, set up from the
 * intent's extras, shown once the variants are loaded; a picked variant goes to the store.
 */
class PlayActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the same view model across recreations of this activity, so
        // its state outlives a rotation.
        val viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)
        // A missing extras bundle becomes an empty map, so the view model always gets an argument
        // map.
        viewModel.onViewCreated(ArgumentMap(BundleReader.toMap(intent.extras ?: Bundle())))
        // Added on every creation and removed in onDestroy, so each activity instance holds
        // exactly one registration.
        viewModel.events.add(eventListener)
        // After a recreation the fragment manager restores the picker itself, so the observer is
        // attached only on first creation.
        if (savedInstanceState == null) {
            // the picker lists the variants when its view is made: it comes once they are loaded
            viewModel.viewState.observeForever(variantsObserver)
            // Runs the observer against the current state, so already-loaded variants show the
            // picker at once.
            variantsObserver(viewModel.viewState.value)
        }
    }

    /**
     * Adds the picker only when the variants section may show, the content area is still empty,
     * and the state is not yet saved. A commit after the state is saved would throw.
     */
    private val variantsObserver: (SubscriptionViewModel.ViewState) -> Unit = { state ->
        if (state.showVariantsSection && supportFragmentManager.findFragmentById(android.R.id.content) == null &&
            !supportFragmentManager.isStateSaved
        ) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, SubscriptionPickerFragment())
                .commit()
        }
    }

    /**
     * The variant picked goes to the store's purchase flow; closing closes the screen.
     */
    private val eventListener: (Any?) -> Unit = { event ->
        when (event) {
            is SubscriptionViewModel.ViewEvent.PurchaseFlow -> launchPurchase(event.sku, event.skyType)
            SubscriptionViewModel.ViewEvent.CloseEvent -> finish()
        }
    }

    private fun launchPurchase(sku: String, type: String) {
        // When the billing service cannot launch purchases, the event is dropped.
        val launcher = YoModel.requireBillingController().service as? BillingLauncher ?: return
        // A product whose offer token equals the sku gets the product-details flow; otherwise the
        // sku and type go to the sku flow.
        val product = YoModel.requireBillingController().service.productList.orEmpty().firstOrNull { it.offerToken == sku }
        if (product != null) {
            launcher.launchPurchaseFlow(this, product, 0, null)
        } else {
            launcher.launchFlow(this, 0, sku, null, type)
        }
    }

    override fun onDestroy() {
        val viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)
        viewModel.events.remove(eventListener)
        // observeForever holds the observer until it is removed, so it must be removed here or it
        // would outlive the activity.
        viewModel.viewState.removeObserver(variantsObserver)
        // Only on a real finish, not on a rotation, is the view model told the view is gone.
        if (isFinishing) {
            viewModel.onViewDestroyed()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Extra keys that the view model reads from the argument map built in onCreate.
         */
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
