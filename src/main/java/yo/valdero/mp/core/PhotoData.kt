/*
 * Holds the editing state of one landscape photo: its LandscapeInfo, display flags, sampling and
 * crop settings, in-memory bitmaps and an optional link to the PhotoData or Uri it was derived
 * from. writeToParcel and the Parcel constructor must handle fields in the same fixed order.
 * LandscapeInfo travels as a local path plus manifest JSON and is rebuilt on read, and a linked
 * sourcePhoto is nested in a Bundle. Bitmaps, mask bytes and the thumbnail are not parcelled.
 * Every constructor except the no-argument one ends with validate, and so does mergeFrom. The copy
 * constructor shares bitmap references, so recycling through one instance also affects the other.
 */
package yo.valdero.mp.core

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.jvm.Transient
import app.util.Analytics
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest

/**
 * Parcelable photo editing state; bitmaps are kept in memory only and are not parcelled.
 */
class PhotoData : Parcelable {

    private var documentUriString: String? = null
    @JvmField
    var landscapeInfo: LandscapeInfo? = null
    var sourcePhotoUri: Uri? = null
        private set

    var isKeepAspect = false
    /**
     * The source photo's landscape id wins over this instance's own, when one exists.
     */
    val landscapeId: String?
        get() = sourcePhoto?.landscapeInfo?.id ?: landscapeInfo?.id

    /**
     * The id of the landscape this data holds; after a save, the saved landscape.
     */
    val landscape: String?
        get() = landscapeInfo?.id

    @JvmField
    @Transient var photoBitmap: Bitmap? = null

    @JvmField
    @Transient var maskBitmap: Bitmap? = null

    var maskBytes: ByteArray? = null

    @JvmField
    var sampleSize = 0
    @JvmField
    var quality = 0
    @JvmField
    var cropMode = 0
    /**
     * The stored string is parsed again on each access.
     */
    val documentUri: Uri?
        get() = documentUriString?.let { Uri.parse(it) }

    fun setDocumentUri(documentUri: Uri) {
        documentUriString = documentUri.toString()
    }

    @Transient
    private var thumbnailBitmap: Bitmap? = null

    var isPreferred = false
    var isLocked = true
    var isMasked = false
    var isActive = true
    var isVisible = true

    // the source photo object from which this one was derived
    @JvmField
    var sourcePhoto: PhotoData? = null

    @JvmField
    var detached = false

    private var sourceAttached = false

    /**
     * Creates a PhotoData instance with no source being linked. hasSource() will be false until a
     * source is set.
     */
    constructor()

    /**
     * Creates a PhotoData instance linked to its source photo.
     * @param landscapeInfo
     * @param sourcePhoto
     */
    constructor(landscapeInfo: LandscapeInfo?, sourcePhoto: PhotoData?) {
        this.landscapeInfo = landscapeInfo
        this.sourcePhoto = sourcePhoto
        validate()
    }

    /**
     * Creates a PhotoData instance linked to a source photo Uri.
     * @param landscapeInfo
     * @param sourceUri
     */
    constructor(landscapeInfo: LandscapeInfo?, sourceUri: Uri?) {
        this.landscapeInfo = landscapeInfo
        sourcePhotoUri = sourceUri
        validate()
    }

    /**
     * Reads must mirror writeToParcel's order exactly; one field out of place shifts every value
     * after it.
     */
    constructor(source: Parcel) {
        isPreferred = source.readInt() == 1
        isLocked = source.readInt() == 1
        isActive = source.readInt() == 1
        isVisible = source.readInt() == 1
        sampleSize = source.readInt()
        quality = source.readInt()
        cropMode = source.readInt()
        isKeepAspect = source.readInt() == 1
        documentUriString = source.readString()
        // Both strings are always read, even when null, so that the read position stays aligned.
        var localPath = source.readString()
        var landscapeJson = source.readString()
        if (landscapeJson != null) {
            val id = when {
                localPath != null -> "file://$localPath"
                documentUriString != null -> documentUriString!!
                else -> "#temp"
            }
            val info = LandscapeInfo(id)
            val manifest = LandscapeManifest()
            manifest.deserialize(landscapeJson)
            info.setManifest(manifest)
            // The local path is set only when there is no document Uri.
            if (documentUriString == null) info.setLocalPath(localPath)
            landscapeInfo = info
        }
        sourcePhotoUri = source.readParcelable(PhotoData::class.java.classLoader)
        isMasked = source.readInt() == 1
        detached = source.readInt() == 1
        // A nested source photo comes back through CREATOR, so a chain of sources is restored
        // recursively.
        val bundle = source.readBundle(PhotoData::class.java.classLoader)
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_SOURCE_LANDSCAPE)) {
                sourcePhoto = bundle.getParcelable(EXTRA_SOURCE_LANDSCAPE)
            }
        }
        validate()
    }

    /** Creates a shallow copy of another PhotoData instance  */
    constructor(data: PhotoData?) {
        // require throws IllegalArgumentException for a null argument.
        require(data != null) { "Can't call copy constructor on null reference!" }
        isPreferred = data.isPreferred
        isLocked = data.isLocked
        isActive = data.isActive
        isMasked = data.isMasked
        documentUriString = data.documentUriString
        isKeepAspect = data.isKeepAspect
        sampleSize = data.sampleSize
        quality = data.quality
        cropMode = data.cropMode
        photoBitmap = data.photoBitmap
        maskBitmap = data.maskBitmap
        maskBytes = data.maskBytes
        landscapeInfo = data.landscapeInfo
        thumbnailBitmap = data.thumbnailBitmap
        sourcePhotoUri = data.sourcePhotoUri
        sourceAttached = data.sourceAttached
        isVisible = data.isVisible
        detached = data.detached
        sourcePhoto = data.sourcePhoto
        validate()
    }

    /**
     * This runs only when Analytics.debug is set, and it throws instead of returning a result.
     */
    private fun validate() {
        if (Analytics.debug) {
            val hasSource = sourcePhotoUri != null || sourcePhoto != null
            val hasLandscapeInfo = landscapeInfo != null
            // Because && binds tighter than ||, this fails when landscapeInfo is missing, or when
            // aspect is not kept, there is no source and there is no local path.
            if (!hasLandscapeInfo || !isKeepAspect && !hasSource && landscapeInfo!!.localPath == null) {
                throw RuntimeException(
                    String.format(
                        "PhotoData instance is invalid: isNew=%b, hasLandscapeInfo=%b, localPath=%s",
                        hasSource, hasLandscapeInfo, landscapeInfo?.localPath
                    )
                )
            }
        }
    }

    /**
     * Flags are always overwritten. A zero sampleSize, cropMode or quality in src counts as unset,
     * so a src sampleSize of 0 keeps the current 4. landscapeInfo, the bitmaps and sourcePhotoUri
     * change only when src has them, while documentUriString, maskBytes and sourcePhoto are copied
     * even when null.
     */
    fun mergeFrom(src: PhotoData) {
        isPreferred = src.isPreferred
        isLocked = src.isLocked
        isActive = src.isActive
        isMasked = src.isMasked
        isVisible = src.isVisible
        if (src.sampleSize != 0) {
            sampleSize = src.sampleSize
        }
        if (src.cropMode != 0) cropMode = src.cropMode
        if (src.quality != 0) quality = src.quality
        isKeepAspect = src.isKeepAspect
        documentUriString = src.documentUriString
        if (src.landscapeInfo != null) {
            landscapeInfo = src.landscapeInfo
        }
        if (src.maskBitmap != null) maskBitmap = src.maskBitmap
        maskBytes = src.maskBytes
        if (src.photoBitmap != null) photoBitmap = src.photoBitmap
        if (src.thumbnailBitmap != null) thumbnailBitmap = src.thumbnailBitmap
        if (src.sourcePhotoUri != null) sourcePhotoUri = src.sourcePhotoUri
        sourcePhoto = src.sourcePhoto
        validate()
    }

    override fun describeContents(): Int {
        return 0
    }

    fun hasSource(): Boolean {
        return sourcePhotoUri != null || sourcePhoto != null
    }

    /**
     * Each bitmap counts as done when it is absent or recycled; the thumbnail is not checked.
     */
    fun bitmapsRecycled(): Boolean {
        return ((photoBitmap == null || photoBitmap!!.isRecycled())
                && (maskBitmap == null || maskBitmap!!.isRecycled()))
    }

    /**
     * This recurses through the sourcePhoto chain, recycling each ancestor's bitmaps too.
     */
    fun recycleAll() {
        recycleMask()
        recyclePhoto()
        sourcePhoto?.recycleAll()
    }

    fun recyclePhoto() {
        if (photoBitmap != null) photoBitmap?.recycle()
        // The reference is cleared after recycle so that later calls never touch the recycled
        // bitmap.
        photoBitmap = null
    }

    fun recycleMask() {
        if (maskBitmap != null) maskBitmap?.recycle()
        maskBitmap = null
    }

    override fun toString(): String {
        return String.format(
            Locale.US, "%s: [sourcePhotoUri=%s, orientation=%d, landscapeInfo=%s, sampleSize=%d, isNew=%b, wantSky=%b, photo=%b, mask=%s]", super.toString(), sourcePhotoUri, 0,
            landscapeInfo != null, sampleSize, hasSource(),
            landscapeInfo?.defaultView?.manifest?.wantSky ?: false, maskBitmap, photoBitmap
        )
    }

    /**
     * Booleans are written as 1 or 0, and the Parcel constructor reads them back as == 1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isPreferred) 1 else 0)
        dest.writeInt(if (isLocked) 1 else 0)
        dest.writeInt(if (isActive) 1 else 0)
        dest.writeInt(if (isVisible) 1 else 0)
        dest.writeInt(sampleSize)
        dest.writeInt(quality)
        dest.writeInt(cropMode)
        dest.writeInt(if (isKeepAspect) 1 else 0)
        dest.writeString(documentUriString)
        // Only the local path and the serialized manifest of landscapeInfo are written; the id is
        // rebuilt on read.
        dest.writeString(landscapeInfo?.localPath)
        dest.writeString(landscapeInfo?.manifest?.serializeToString())
        dest.writeParcelable(sourcePhotoUri, 0)
        dest.writeInt(if (isMasked) 1 else 0)
        dest.writeInt(if (detached) 1 else 0)
        // A Bundle is written even when empty, so that readBundle on the other side stays aligned.
        val bundle = Bundle()
        if (sourcePhoto != null) {
            bundle.putParcelable(EXTRA_SOURCE_LANDSCAPE, sourcePhoto)
        }
        dest.writeBundle(bundle)
    }

    companion object CREATOR : Parcelable.Creator<PhotoData> {
        const val EXTRA_SOURCE_LANDSCAPE = "sourceLandscape"

        /**
         * Keeps aspect and treats the landscape id as the document Uri. This path skips validate
         * because it uses the no-argument constructor.
         */
        @JvmStatic
        fun fromLandscapeInfo(landscapeInfo: LandscapeInfo): PhotoData {
            val photoData = PhotoData()
            photoData.landscapeInfo = landscapeInfo
            photoData.isKeepAspect = true
            photoData.setDocumentUri(Uri.parse(landscapeInfo.id))
            return photoData
        }

        override fun createFromParcel(source: Parcel): PhotoData {
            return PhotoData(source)
        }

        override fun newArray(size: Int): Array<PhotoData?> {
            return arrayOfNulls(size)
        }
    }
}
