/*
 * ContentUriParser.parse reads a content URI's file name to tell a landscape from an image, and
 * returns null for other URIs.
 */
package contenturi

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentUriParserTest {
    @Test
    fun contentUriIsToldByItsFileName() {
        // The file name is percent-encoded and its extension upper case, yet it is still taken as
        // a landscape.
        val landscape = ContentUriParser.parse("content://downloads/files/My%20Place.YLA")!!
        assertTrue(landscape.isLandscape())
        assertFalse(landscape.isImage())
        assertTrue(ContentUriParser.parse("content://media/external/photo.jpg")!!.isImage())
    }

    @Test
    fun otherUrisAreNotParsed() {
        assertNull(ContentUriParser.parse("file:///sdcard/photo.jpg"))
        // A file URI and a content URI without a path both give null.
        assertNull(ContentUriParser.parse("content://media"))
    }
}
