/*
 * Holds one store purchase, built either from the store's JSON and signature or, through
 * parseSubscription, from a saved map under "subscription", which toMap writes back in that same
 * shape. parsePurchase fills the fields from a purchase JSON element, and checkNotNull throws when
 * orderId or productId is absent. When the raw JSON is kept, toMap writes it back unchanged;
 * otherwise it rebuilds a smaller purchase object from the fields.
 */
package billing

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

class Purchase {
    private var originalJson: String? = null
    lateinit var orderId: String
    lateinit var sku: String
    private var packageName: String? = null
    private var signature: String? = null
    private var purchaseState = -1
    var token: String? = null
        private set
    private var autoRenewing = true

    private var purchaseId: String? = null

    constructor() {}

    constructor(originalJson: String, signature: String) {
        this.originalJson = originalJson
        this.signature = signature
        parsePurchase(JsonUtil.parse(originalJson))
    }

    private fun parsePurchase(element: JsonElement) {
        this.orderId = checkNotNull(JsonUtil.getString(element, "orderId"))
        this.sku = checkNotNull(JsonUtil.getString(element, "productId"))
        this.packageName = JsonUtil.getString(element, "packageName")
        this.purchaseState = JsonUtil.getInt(element, "purchaseState", -1)
        // Accepts either key name; "token" wins when both are present.
        this.token = JsonUtil.getString(element, "token") ?: JsonUtil.getString(element, "purchaseToken")
        this.purchaseId = JsonUtil.getString(element, "purchaseId")
        // A missing autoRenewing reads as false here, although the field starts true for a
        // purchase built with the empty constructor.
        autoRenewing = JsonUtil.getBoolean(element, "autoRenewing", false)
    }

    /**
     * True when the store reports the purchase as made (purchaseState 0); a pending, cancelled or
     * refunded purchase, or one read without a state, is not active.
     */
    fun isActive(): Boolean = purchaseState == 0

    fun isAutoRenewing(): Boolean {
        return autoRenewing
    }

    /**
     * Reads the shape toMap writes; when the "purchase" entry is missing, no field is parsed but
     * originalJson is still reassigned.
     */
    fun parseSubscription(`object`: JsonObject) {
        val o = JsonUtil.getElement(`object`, "subscription")
        this.signature = JsonUtil.getString(o, "signature")
        val purchase = JsonUtil.getElement(o, "purchase")
        if (purchase != null) {
            parsePurchase(purchase)
        }
        this.originalJson = JsonUtil.stringify(purchase)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Purchase) return false

        // Compares the parsed fields, not the raw JSON or the signature.
        return sku == other.sku && orderId == other.orderId && autoRenewing == other.autoRenewing &&
            purchaseState == other.purchaseState && token == other.token && purchaseId == other.purchaseId
    }

    fun toMap(parent: MutableMap<String, kotlin.Any?>) {
        val o = JsonUtil.ensureMap(parent, "subscription")
        JsonUtil.setString(o, "signature", signature)
        // Prefers the raw JSON so that keys this class does not parse survive a round trip; the
        // fallback omits token, packageName and autoRenewing.
        originalJson?.let {
            o["purchase"] = JsonUtil.parse(it)
        } ?: run {
            val purchase = JsonUtil.ensureMap(o, "purchase")
            JsonUtil.setString(purchase, "orderId", orderId)
            JsonUtil.setString(purchase, "productId", sku)
            JsonUtil.setString(purchase, "purchaseId", purchaseId)
            JsonUtil.setInt(purchase, "purchaseState", purchaseState)
        }
    }

    override fun hashCode(): Int {
        return originalJson?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Purchase. Json: $originalJson"
    }
}
