/*
 * Works out from the billing model's purchase whether the user is unlimited, and dispatches
 * onChange when that or the trial flag changes. Setting billingModel moves the subscription
 * listener from the old model to the new one and re-reads the license at once, so each later
 * purchase change re-runs updateUnlimited. Sale, discount and unlock-for-people values are read
 * from the remote config on every access. updateUserOrigin estimates the user's country when it is
 * called.
 */
package yo.lib.mp.model

import android.content.Context
import android.telephony.TelephonyManager
import app.util.AppContext
import rs.lib.mp.event.Signal
import yo.lib.mp.model.billing.BillingModel
import java.util.Locale

/**
 * Whether the user may use the app without limits. The app starts free; only a purchase that the
 * billing model reports unlocks it. [onChange] is dispatched when that changes.
 */
class LicenseManager {
    val onChange = Signal<Any?>()

    private val subscriptionListener: (Any?) -> Unit = { updateUnlimited() }

    /**
     * Set for the free edition; its purchases decide the license.
     */
    var billingModel: BillingModel? = null
        set(value) {
            // Setting the same model again does nothing, so the listener is never added twice.
            if (field === value) return
            field?.onSubscriptionChange?.remove(subscriptionListener)
            field = value
            value?.onSubscriptionChange?.add(subscriptionListener)
            // Without this read, a model assigned after its purchases arrived would leave the
            // license stale until the next change.
            updateUnlimited()
        }

    var isUnlimited = false
        private set

    val isFree: Boolean
        get() = !isUnlimited

    /**
     * True while a trial of the unlimited app runs.
     */
    var isTrial = false
        set(value) {
            if (field == value) return
            field = value
            onChange.dispatch(null)
        }

    /**
     * True when the unlimited license comes from a subscription.
     */
    val isSubscriptionPowered: Boolean
        get() = billingModel?.isUnlimitedSubscribed == true

    /**
     * Lower-case ISO country of the user's phone account, estimated from the SIM, then the
     * network, then the locale; null until updateUserOrigin().
     */
    var userOrigin: String? = null
        private set

    val wasUserOriginDetected: Boolean
        get() = userOrigin != null

    val isRussiaAccountEstimation: Boolean
        get() = userOrigin == "ru"

    val isBelarusAccountEstimation: Boolean
        get() = userOrigin == "by"

    /**
     * True when the user bought the removal of ads.
     */
    val isNoAdsPurchased: Boolean
        get() = billingModel?.isNoAdsPurchased == true

    /**
     * The sale's discount, in percent, as the remote config gives it; 0 when there is no sale.
     */
    val discountPercent: Int
        get() = YoModel.remoteConfig.getLongParameter("discount_percent").toInt()

    /**
     * A sale of the full version runs: the remote config switches it on with a discount, for a
     * free user of an app that can offer sales.
     */
    val isSaleMode: Boolean
        get() = isFree && YoModel.isSaleAvailable && discountPercent > 0 &&
            YoModel.remoteConfig.getBoolean("sale_mode")

    /**
     * The id the current sale is remembered by once the user has seen it; null when the config
     * names none.
     */
    val discountSaleFeatureId: String?
        get() = YoModel.remoteConfig.getString("discount_sale_feature_id")?.takeIf { it.isNotEmpty() }

    /**
     * True where payments are not possible and the app offers to unlock it for people instead of
     * a purchase; the remote config decides. It unlocks nothing by itself.
     */
    val canUnlockForPeople: Boolean
        get() = YoModel.remoteConfig.getBoolean("can_unlock_for_people")

    /**
     * A discount granted on this device, by a promotion link, not by the store.
     */
    val localDiscount = LocalDiscount()

    fun start() {
        updateUnlimited()
    }

    /**
     * Tells the listeners that the license data changed, after a caller edited it.
     */
    fun change() {
        onChange.dispatch(null)
    }

    /**
     * Reads the license again from the billing model and dispatches onChange when it changed.
     */
    fun updateUnlimited() {
        // Only a purchase counts here; isTrial, isUnlockedForPeople and the no-ads purchase do not
        // change this value.
        val unlimited = billingModel?.isUnlimitedSubscribed == true
        // Nothing is dispatched when the value is unchanged, so repeated subscription events with
        // the same result stay silent.
        if (unlimited == isUnlimited) return
        isUnlimited = unlimited
        onChange.dispatch(null)
    }

    fun updateUserOrigin() {
        // The service may be absent. In that case the SIM and network entries are null and the
        // locale decides.
        val telephony = AppContext.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = listOf(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() }
        // Lower-cased with a fixed locale so the result does not depend on the device language;
        // for example, SIM "RU" gives "ru". When all three sources are empty the origin becomes
        // "", which still counts as detected.
        userOrigin = (country ?: "").lowercase(Locale.US)
    }

    /**
     * The yearly subscription's discount product id and the GMT time it expires at; 0 for none.
     */
    class LocalDiscount {
        var yearDiscountId: String? = null
        var expirationGmt = 0L
    }
}
