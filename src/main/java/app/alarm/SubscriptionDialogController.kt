/*
 * Shows a dialog for each pending subscription change in the billing model: a thanks dialog when a
 * purchase exists, and a cancelled dialog when none does. register adds the change listener and
 * checks once right away, and unregister removes the listener. Each dialog calls
 * onBeforeNativeWindowOpen before it opens and onAfterNativePopupClosed when it is dismissed. The
 * class also passes purchase launches and the billing service connection state on to other code.
 */
package app.alarm

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import app.util.Logger
import i18n.Localizer
import eh.AppIcons
import purchases.PurchaseFlow
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel

class SubscriptionDialogController(private val fragment: MainFragment) {

    private val fragmentActivity: Activity
        get() {
            val activity = fragment.requireActivity()
            return activity
        }
    /**
     * The event payload is cast to Event and otherwise ignored. A payload that is not an Event
     * throws ClassCastException.
     */
    private val subscriptionListener = object : EventListener<Any?> {
        fun onSubscriptionChanged(event: Event) {
            checkSubscriptionChange()
        }

        override fun onEvent(o: Any?) {
            onSubscriptionChanged(o as Event)
        }
    }

    private fun showCancelledDialog() {
        Logger.log("openSubscriptionCancelledResponseDialog(), before native-window open")
        fragment.onBeforeNativeWindowOpen()

        val builder = AlertDialog.Builder(fragmentActivity)
        builder.setMessage(
            Localizer.translate("Your subscription is over.") + " " + Localizer.translate("Would you like to subscribe again?")
        )
        builder.setTitle("YoWindow")
        builder.setIcon(AppIcons.appIcon)
        // Yes opens the premium screen with argument 0. Dismissal after either button still runs
        // the dismiss listener.
        builder.setPositiveButton(Localizer.translate("Yes")) { dialogInterface, i -> onResubscribeClicked(dialogInterface, i) }
        builder.setNegativeButton(Localizer.translate("No")) { dialogInterface, i -> }
        builder.setOnDismissListener { dialogInterface -> onCancelledDismissed(dialogInterface) }
        builder.create().show()
    }

    private fun showThanksDialog() {
        Logger.log("openSubscriptionThanksDialog(), before native-window open")
        fragment.onBeforeNativeWindowOpen()

        val builder = AlertDialog.Builder(fragmentActivity)
        val title = Localizer.translate("YoWindow Unlimited")
        var message = ""
        // trimIndent drops the blank first and last lines and leaves "Subscription activated.\n".
        // The line below then adds another "\n", which puts an empty line before the thanks text.
        message += """
            ${Localizer.translate("Subscription activated.")}
            
            """.trimIndent()
        message += "\n" + Localizer.translate("Thank you for supporting the project.") + " " + Localizer.translate("Enjoy YoWindow with no limitations!") + " :-)"
        builder.setMessage(message)
        builder.setTitle(title)
        builder.setIcon(AppIcons.appIcon)
        builder.setPositiveButton("OK") { dialogInterface, i -> }
        val dialog: Dialog = builder.create()
        dialog.setOnDismissListener { dialogInterface -> onThanksDismissed(dialogInterface) }
        dialog.show()
    }

    private fun onResubscribeClicked(dialogInterface: DialogInterface, i: Int) {
        openSubscriptionSettings()
    }

    private fun onCancelledDismissed(dialogInterface: DialogInterface) {
        fragment.onAfterNativePopupClosed()
    }

    private fun onThanksDismissed(dialogInterface: DialogInterface) {
        fragment.onAfterNativePopupClosed()
    }

    private fun openSubscriptionSettings() {
        fragment.openPremium(0)
    }

    private fun checkSubscriptionChange() {
        val billingModel: BillingModel = YoModel.billingModel
        // With no pending change nothing happens. When isUnlockedForPeople is true, the change is
        // neither shown nor applied.
        if (!billingModel.isSubscriptionChangePending) return
        if (billingModel.isUnlockedForPeople) return
        val purchase = billingModel.purchase
        if (purchase == null) {
            showCancelledDialog()
        } else {
            showThanksDialog()
        }
        // Applying the change after the dialog opens keeps the next event from showing the same
        // dialog again.
        billingModel.applyPendingSubscriptionChange()
    }

    fun unregister() {
        YoModel.billingModel.onSubscriptionChange.remove(subscriptionListener)
    }

    fun register() {
        val controller: BillingController = YoModel.requireBillingController()
        YoModel.billingModel.onSubscriptionChange.add(subscriptionListener)
        // Checking at registration also shows a change that was already pending before the
        // listener was added.
        checkSubscriptionChange()
        // register leaves the billing service disconnected. setServiceEnabled switches it later.
        controller.service.setConnected(false)
    }

    fun launchBillingFlow(i: Int, i1: Int) {
        val activity = fragment.requireActivity()
        PurchaseFlow.launch(
            activity, i, i1)
    }

    fun setServiceEnabled(z: Boolean) {
        val controller = YoModel.requireBillingController()
        controller.service.setConnected(z)
    }
}
