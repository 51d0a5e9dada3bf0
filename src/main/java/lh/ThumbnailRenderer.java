/*
 * Crops a photo to a centred square and scales it to the thumbnail size; when the view wants sky,
 * it masks the result through the same crop of the mask.
 */
package lh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import yo.valdero.mp.core.PhotoData;

/**
 * Draws a square thumbnail of a landscape photo: the centre of the photo, with the sky cut out
 * where the view wants the app's sky and a mask is there.
 */
public final class ThumbnailRenderer {
    private ThumbnailRenderer() {
    }

    /**
     * Null when the photo data holds no photo bitmap.
     */
    public static Bitmap createThumbnail(PhotoData photoData, int size) {
        Bitmap photo = photoData.photoBitmap;
        // A recycled photo, or a size of zero or less, also returns null.
        if (photo == null || photo.isRecycled() || size <= 0) {
            return null;
        }
        // Example: a 1200 by 800 photo gives side 800, left 200 and top 0, so src spans x 200 to
        // 1000.
        int side = Math.min(photo.getWidth(), photo.getHeight());
        int left = (photo.getWidth() - side) / 2;
        int top = (photo.getHeight() - side) / 2;
        Rect src = new Rect(left, top, left + side, top + side);
        Rect dst = new Rect(0, 0, size, size);
        Bitmap thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, src, dst, paint);
        Bitmap mask = photoData.maskBitmap;
        boolean wantSky = photoData.landscapeInfo != null
                && photoData.landscapeInfo.getManifest().getDefaultView().getWantSky();
        if (wantSky && mask != null && !mask.isRecycled()) {
            // The mask is the photo's size divided by the same factor on both sides.
            float scale = mask.getWidth() / (float) photo.getWidth();
            Rect maskSrc = new Rect((int) (src.left * scale), (int) (src.top * scale),
                    (int) (src.right * scale), (int) (src.bottom * scale));
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps the drawn photo only where the mask has alpha, scaled by it, so pixels
            // where the mask is transparent become transparent in the thumbnail.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, maskSrc, dst, maskPaint);
        }
        return thumbnail;
    }
}
