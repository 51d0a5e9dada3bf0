/*
 * An ImageView whose measuring changes only when setFixedHeight has been given a positive value;
 * setting it requests a new layout.
 */
package ads.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The ad choices icon. With a fixed height set, it measures to that height and to the width the
 * image's proportions give.
 */
public class AdChoicesIcon extends ImageView {
    private int fixedHeight;

    public AdChoicesIcon(Context context) {
        super(context);
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a positive fixed height, or a drawable with a positive intrinsic height, normal
        // ImageView measuring applies; this also keeps the division below from dividing by zero.
        if (fixedHeight <= 0 || drawable == null || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int imageHeight = fixedHeight - getPaddingTop() - getPaddingBottom();
        // Integer math truncates. For example, fixedHeight 40 with 4 px of padding at top and
        // bottom leaves 32, and a 60x30 drawable gives 32*60/30 = 64 wide.
        int imageWidth = imageHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        setMeasuredDimension(imageWidth + getPaddingLeft() + getPaddingRight(), fixedHeight);
    }
}
