/*
 * Draws one bitmap stretched into the view's measured box, inset by a uniform padding on all four
 * sides. The view sizes itself to keep the bitmap's aspect ratio within the space the parent
 * offers. setBitmap computes the bitmap's target size, onMeasure turns it into view dimensions,
 * and onDraw uses those measured dimensions. Touches tint the paint while pressed and fire a click
 * only on release inside the view.
 */
package ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class PaddedImageView extends View {

    public final Paint paint;
    public final float scale;
    public final Rect drawRect;
    public final ColorFilter pressedFilter;
    public Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public int padding;

    public PaddedImageView(Context context) {
        super(context);

        paint = new Paint();
        paint.setFilterBitmap(true);

        scale = DisplayUtils.getDensity();
        // Default inset of 10 dp converted to pixels, applied on each side.
        padding = DisplayUtils.dpToPx(10, context);
        drawRect = new Rect();
        pressedFilter = new LightingColorFilter(-3355444, 1);
    }

    public void setBitmap(Bitmap bitmap, boolean scale) {
        this.bitmap = bitmap;

        if (bitmap == null) {
            bitmapHeight = 0;
            bitmapWidth = 0;
        } else if (!scale) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            // Treats the bitmap as made for density 2 whenever the screen density exceeds 1.
            // Example: a 100x50 bitmap at density 3 becomes 100/2*3 = 150 by 50/2*3 = 75; at
            // density 1 it stays 100x50.
            float densityFactor = (this.scale > 1.0f) ? 2.0f : 1.0f;
            bitmapHeight = (int) (this.bitmap.getHeight() / densityFactor * this.scale);
            bitmapWidth = (int) (this.bitmap.getWidth() / densityFactor * this.scale);
        }

        requestLayout();
    }

    public int getPadding() {
        return padding;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // The bitmap is scaled to fill the whole inset rectangle, so its aspect ratio is kept
            // only if onMeasure produced matching dimensions.
            drawRect.top = drawRect.left = padding;
            drawRect.right = getMeasuredWidth() - padding;
            drawRect.bottom = getMeasuredHeight() - padding;
            canvas.drawBitmap(bitmap, null, drawRect, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int horizontalPadding = padding * 2;

        int imageWidth = availableWidth - horizontalPadding;
        int imageHeight = availableHeight - horizontalPadding;

        if (bitmap == null || bitmapWidth <= 0 || bitmapHeight <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        float aspectRatio = (float) bitmapWidth / bitmapHeight;

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(availableWidth, availableHeight);
            return;
        }

        // Calculate measured size based on the measure modes
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            imageWidth = bitmapWidth;
            imageHeight = bitmapHeight;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            imageWidth = (int) (imageHeight * aspectRatio);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            imageHeight = (int) (imageWidth / aspectRatio);
        } else {
            float widthScale = (float) imageWidth / bitmapWidth;
            float heightScale = (float) imageHeight / bitmapHeight;

            // Fits the bitmap by the tighter scale. Example: 220x220 at most with padding 10
            // leaves 200x200; a 150x75 bitmap gives scales 1.33 and 2.67, so the width stays 200,
            // the height becomes 200/2 = 100, and the view measures 220x120.
            if (Math.min(widthScale, heightScale) == widthScale && aspectRatio > 0) {
                imageHeight = (int) (imageWidth / aspectRatio);
            } else {
                imageWidth = (int) (imageHeight * aspectRatio);
            }
        }

        imageWidth += horizontalPadding;
        imageHeight += horizontalPadding;

        setMeasuredDimension(imageWidth, imageHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                paint.setColorFilter(pressedFilter);
                invalidate();
                break;

            // The click fires before the tint is cleared, and only for a release within the
            // measured bounds.
            case MotionEvent.ACTION_UP:
                if (event.getX() >= 0.0f && event.getX() <= getMeasuredWidth()
                        && event.getY() >= 0.0f && event.getY() <= getMeasuredHeight()) {
                    performClick();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                paint.setColorFilter(null);
                invalidate();
                break;

            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Stores the inset without requesting layout or a redraw, so it takes effect on the next
     * measure and draw pass.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }
}
