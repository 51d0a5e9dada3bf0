/*
 * Connects the billing service and copies its purchases into the shared BillingModel. start
 * registers for service state events, connects, and reads once. Each state event and each
 * successful purchase query calls update, which does nothing until the service is ready. A
 * BillingModel must exist before this controller is built, and start may run only once.
 */
package yo.lib.mp.model.billing

import android.content.Intent
import android.net.Uri
import app.util.AppContext
import app.util.Logger
import billing.BillingApi
import billing.Purchase
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

/**
 * Connects the billing service and keeps [model] in step with the purchases it reports.
 */
class BillingController(val service: BillingApi) {
    /**
     * The app's billing model: the last one made.
     */
    val model: BillingModel = checkNotNull(BillingModel.current) { "BillingModel is not created" }

    private val stateListener = EventListener<Any?> { update() }

    private var isStarted = false

    fun start() {
        check(!isStarted) { "BillingController already started" }
        isStarted = true
        service.stateEvent.add(stateListener)
        service.setConnected(true)
        update()
    }

    fun dispose() {
        if (!isStarted) return
        service.stateEvent.remove(stateListener)
        service.setConnected(false)
    }

    /**
     * Asks the service for the purchases again; the model is updated when the task finishes.
     */
    fun createSkuDetailsTask(isUiAllowed: Boolean): Task {
        val errors = ArrayList<String>()
        // The service fills errors while the task runs. They are logged once the task finishes,
        // and the model is updated only when the task succeeded.
        val task = service.queryPurchases(isUiAllowed, errors)
        task.onFinishSignal.addOnce { e: TaskEvent ->
            if (errors.isNotEmpty()) Logger.w("BillingController", "queryPurchases errors=$errors")
            if (e.task.isSuccess) update()
        }
        return task
    }

    /**
     * Opens the store's page where the user manages the subscription of [purchase].
     */
    fun openSubscriptionPage(purchase: Purchase) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(service.getManageSubscriptionUrl(purchase.sku)))
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContext.context.startActivity(intent)
    }

    private fun update() {
        if (!service.isReady) return
        model.updatePurchases(service.purchaseList)
    }
}
