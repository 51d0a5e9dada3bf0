package yo.valdero.mp.core

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import app.util.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.landscape.LandscapeInfo

@RunWith(RobolectricTestRunner::class)
class PhotoDataTest {
    /**
     * setDataPosition(0) rewinds the parcel so reading starts at the first written value; the
     * parcel is recycled only after the copy has been read.
     */
    private fun parcelled(data: PhotoData): PhotoData {
        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return PhotoData.createFromParcel(parcel).also { parcel.recycle() }
    }

    private fun fileInfo(path: String) = LandscapeInfo("file://$path").apply { setLocalPath(path) }

    @Test
    fun parcelKeepsStateAndRebuildsLandscapeButNotBitmaps() {
        // data is built with source, a PhotoData, rather than a uri, so data.sourcePhoto is set
        // and carries the photo uri.
        val source = PhotoData(fileInfo("/data/source"), Uri.parse("content://photos/7"))
        val data = PhotoData(fileInfo("/data/landscape"), source)
        data.landscapeInfo!!.manifest.defaultView.wantSky = false
        data.sampleSize = 2
        data.quality = 80
        data.cropMode = 3
        data.isLocked = false
        data.isMasked = true
        data.detached = true
        // A mask bitmap is set only to show below that bitmaps are not written to the parcel.
        data.maskBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

        val copy = parcelled(data)
        assertEquals(2, copy.sampleSize)
        assertEquals(80, copy.quality)
        assertEquals(3, copy.cropMode)
        assertFalse(copy.isLocked)
        assertTrue(copy.isMasked && copy.detached)
        assertNull(copy.maskBitmap)
        // Without a document uri the id comes from the local path, which is attached.
        assertEquals("file:///data/landscape", copy.landscapeInfo!!.id)
        assertEquals("/data/landscape", copy.landscapeInfo!!.localPath)
        assertFalse(copy.landscapeInfo!!.manifest.defaultView.wantSky)
        // The source travels along, and its landscape id wins.
        assertEquals(Uri.parse("content://photos/7"), copy.sourcePhoto!!.sourcePhotoUri)
        assertEquals("file:///data/source", copy.landscapeId)

        // The local path still gives the id next to a document uri, but is then not attached;
        // without a local path the document uri is the id.
        val doc = PhotoData.fromLandscapeInfo(fileInfo("/data/doc"))
        doc.setDocumentUri(Uri.parse("content://tree/doc"))
        val docCopy = parcelled(doc)
        assertEquals("file:///data/doc", docCopy.landscapeInfo!!.id)
        assertNull(docCopy.landscapeInfo!!.localPath)
        // An instance made with fromLandscapeInfo comes back with isKeepAspect true.
        assertTrue(docCopy.isKeepAspect)
        assertEquals("content://tree/saf", parcelled(PhotoData.fromLandscapeInfo(LandscapeInfo("content://tree/saf"))).landscapeInfo!!.id)
    }

    @Test
    fun mergeKeepsUnsetValuesAndAlwaysTakesMaskBytesAndSource() {
        val target = PhotoData(fileInfo("/a"), Uri.parse("content://photos/1"))
        target.sampleSize = 4
        target.quality = 90
        target.maskBytes = byteArrayOf(1)
        // A fresh PhotoData leaves most values unset; only the two it sets should overwrite the
        // target.
        val src = PhotoData()
        src.isPreferred = true
        src.cropMode = 2
        target.mergeFrom(src)
        assertEquals(4, target.sampleSize)
        assertEquals(90, target.quality)
        assertEquals(2, target.cropMode)
        assertTrue(target.isPreferred)
        assertEquals("file:///a", target.landscapeInfo!!.id)
        assertEquals(Uri.parse("content://photos/1"), target.sourcePhotoUri)
        // maskBytes and sourcePhoto are taken from src even though it has neither, so both become
        // null on the target.
        assertNull(target.maskBytes)
        assertNull(target.sourcePhoto)
    }

    @Test
    fun copyAndMergeKeepLockActiveAndMaskFlags() {
        val data = PhotoData(fileInfo("/data/landscape"), Uri.parse("content://photos/3"))
        data.isLocked = false
        data.isActive = false
        data.isMasked = true
        // The copy constructor carries over the lock, active and mask flags.
        val copy = PhotoData(data)
        assertFalse(copy.isLocked || copy.isActive)
        assertTrue(copy.isMasked)

        val target = PhotoData(fileInfo("/b"), Uri.parse("content://photos/4"))
        target.mergeFrom(data)
        assertFalse(target.isLocked || target.isActive)
        assertTrue(target.isMasked)
    }

    @Test
    fun debugBuildsRejectPhotosWithoutLandscapeOrPlaceAndRecyclingFollowsSources() {
        Analytics.debug = true
        try {
            try {
                // null as PhotoData? selects the constructor taking a source PhotoData rather than
                // a Uri. A #temp id with neither local path nor source must throw in debug mode.
                PhotoData(LandscapeInfo("#temp"), null as PhotoData?)
                fail()
            } catch (e: RuntimeException) {
                assertTrue(e.message!!.startsWith("PhotoData instance is invalid"))
            }
            // A source makes it valid without a local path.
            PhotoData(LandscapeInfo("#temp"), Uri.parse("content://photos/2"))
        } finally {
            Analytics.debug = false
        }

        val source = PhotoData()
        source.photoBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // data has no landscape info of its own and reaches the 2×2 photo bitmap through its
        // source.
        val data = PhotoData(null, source)
        val mask = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        data.maskBitmap = mask
        // A fresh PhotoData holds no bitmaps and counts as recycled; data does not, since its mask
        // and its source's photo are live.
        assertTrue(PhotoData().bitmapsRecycled())
        assertFalse(data.bitmapsRecycled())
        data.recycleAll()
        assertTrue(mask.isRecycled)
        // recycleAll recycles the mask and clears the source's photo bitmap, yet leaves the same
        // source object attached.
        assertNull(source.photoBitmap)
        assertSame(source, data.sourcePhoto)
    }
}
