/*
 * Subscribes to the billing model's subscription changes in onStart and recomputes the unlimited
 * licence on each change and once at start. onStop and dispose() unsubscribe.
 */
package app.alarm

import rs.lib.mp.event.EventListener
import yo.lib.mp.model.YoModel

/**
 * While the main screen is started, keeps the licence in step with the store's subscription state.
 */
class StoreController(private val fragment: MainFragment) {
    private val subscriptionListener = EventListener<Any?> {
        YoModel.licenseManager.updateUnlimited()
    }
    private var isListening = false

    fun onStart() {
        // Without a billing model nothing is subscribed and isListening stays false, so onStop
        // then does nothing.
        val billingModel = YoModel.licenseManager.billingModel ?: return
        billingModel.onSubscriptionChange.add(subscriptionListener)
        isListening = true
        YoModel.licenseManager.updateUnlimited()
    }

    fun onStop() {
        if (!isListening) return
        YoModel.licenseManager.billingModel?.onSubscriptionChange?.remove(subscriptionListener)
        isListening = false
    }

    fun dispose() {
        onStop()
    }
}
