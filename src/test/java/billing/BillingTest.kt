/*
 * Covers the billing value types: how Purchase parses and round-trips through a map, the
 * first-match search of BillingApi.indexOfSku, and how ProductDetailsApi.selectOffer picks a
 * pricing phase.
 */
package billing

import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import rs.lib.mp.json.JsonUtil

class BillingTest {
    @Test
    fun purchaseParsesPrefersTokenAndRequiresIds() {
        val p = Purchase("""{"orderId":"o1","productId":"month","purchaseState":1,"token":"t","purchaseToken":"pt"}""", "sig")
        assertEquals("o1", p.orderId)
        assertEquals("month", p.sku)
        // When both token and purchaseToken are present, token wins.
        assertEquals("t", p.token)
        // A JSON with no autoRenewing field reads as false.
        assertFalse(p.isAutoRenewing())
        // A purchase without orderId is refused with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { Purchase("""{"productId":"month"}""", "sig") }
    }

    @Test
    fun purchaseWritesItsOriginalJsonBackAndReadsASubscription() {
        val json = """{"orderId":"o1","productId":"year","purchaseState":0}"""
        val map = LinkedHashMap<String, Any?>()
        Purchase(json, "sig").toMap(map)
        @Suppress("UNCHECKED_CAST")
        val subscription = map["subscription"] as MutableMap<String, Any?>
        assertEquals("sig", subscription["signature"])
        assertEquals(JsonUtil.parse(json), subscription["purchase"])

        val read = Purchase()
        read.parseSubscription(JsonUtil.parse("""{"subscription":{"signature":"s","purchase":$json}}""") as JsonObject)
        assertEquals("year", read.sku)
        // The read-back purchase carries signature s yet equals one made with x, so equality here
        // does not depend on the signature.
        assertEquals(Purchase(json, "x"), read)
    }

    @Test
    fun skuSearchAndOfferSelection() {
        val list = listOf(SkuItem("a"), SkuItem("b"), SkuItem("b"))
        // The first match wins: b sits at 1 and 2, and 1 is returned; a missing sku gives -1.
        assertEquals(1, BillingApi.indexOfSku(list, "b"))
        assertEquals(-1, BillingApi.indexOfSku(list, "c"))
        val phase = PricingPhase("$1", 1_000_000L, "USD")
        val product = object : ProductDetailsApi {
            var current: List<OfferDetails>? = listOf(OfferDetails(PricingPhases(listOf(phase))))
            override val id = "year"
            override fun getOffers() = current
            override val offerToken: String? = null
        }
        // The single phase of the first offer is chosen; an offer with no phases, or no offers at
        // all, gives null.
        assertEquals(phase, ProductDetailsApi.selectOffer(product))
        product.current = listOf(OfferDetails(PricingPhases(emptyList())))
        assertNull(ProductDetailsApi.selectOffer(product))
        product.current = null
        assertNull(ProductDetailsApi.selectOffer(product))
    }
}
