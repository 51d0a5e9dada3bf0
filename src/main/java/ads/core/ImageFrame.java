/*
 * Wraps a single ImageView inside a frame layout, centered at wrap-content size (the -2 values),
 * and forwards bitmaps to it.
 */
package ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageFrame extends FrameLayout {
    public final ImageView imageView;

    public ImageFrame(Context context) {
        super(context);
        ImageView imageView = new ImageView(context);
        this.imageView = imageView;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                -2,
                -2
        );
        params.gravity = Gravity.CENTER;
        addView(imageView, params);
    }

    /**
     * Only passes the bitmap on; the frame's own size and background are unchanged.
     */
    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
