/*
 * Checks the JSON round trip of the yodata value types. A value is serialized with toJsonObject
 * and read into a fresh instance with reflectJson. Missing and unparsable values both leave NaN,
 * but only a missing one sets the notProvided error. toJsonObject returns null when there is
 * nothing to write. The same copy is reflected three times, so each reflectJson call is expected
 * to overwrite the error it set before.
 */
package yo.lib.mp.model.yodata

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class YoDataTest {
    @Test
    fun numberRoundTripsAndMissingValueIsNotProvided() {
        val n = YoNumber(12.5f)
        val copy = YoNumber()
        copy.reflectJson(n.toJsonObject())
        assertEquals(12.5f, copy.value)
        assertTrue(copy.isProvided())

        // An empty object has no value key at all, which the test expects to mark as notProvided.
        copy.reflectJson(JsonObject(mapOf()))
        assertTrue(copy.isNan())
        assertEquals("notProvided", copy.error)

        // A non-numeric string also yields NaN but leaves error null, so error is what tells a
        // missing value from a malformed one.
        copy.reflectJson(JsonObject(mapOf("value" to JsonPrimitive("abc"))))
        assertTrue(copy.isNan())
        assertNull(copy.error)
    }

    @Test
    fun errorAndSourceAreWrittenOnlyForARealError() {
        val e = YoDataEntity()
        e.clear()
        assertFalse(e.isProvided())
        // A cleared entity with no error serializes to null rather than to an empty object.
        assertNull(e.toJsonObject())
        e.error = "timeout"
        e.source = "server"
        val copy = YoDataEntity()
        copy.reflectJson(e.toJsonObject())
        assertEquals("timeout", copy.error)
        assertEquals("server", copy.source)
    }

    @Test
    fun intWritesNoValueWhenClearedAndDateKeepsItsString() {
        val i = YoInt()
        i.clear()
        assertNull(i.toJsonObject())
        val d = YoDate()
        d.reflectJson(JsonObject(mapOf("value" to JsonPrimitive("2024-05-01T12:00:00Z"))))
        // The string is parsed to epoch milliseconds, yet toJsonObject writes back the original
        // string rather than a reformatted number.
        assertEquals(1714564800000L, d.value)
        assertEquals(JsonPrimitive("2024-05-01T12:00:00Z"), d.toJsonObject()!!["value"])
    }
}
