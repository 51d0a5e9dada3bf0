/*
 * Draws one rectangle covering the whole view: a fill, white by default, under a 1 dp black
 * outline. setColor changes the fill and requests a redraw. The rectangle starts empty and is
 * replaced on every size change, so nothing visible is drawn before the view is given a size.
 */
package yo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import utils.DensityUtils;

public class ColorBoxView extends View {
    private Paint fillPaint;
    private Paint framePaint;
    private Rect bounds;

    public ColorBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        Paint framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.BLACK);
        // The 1 dp width is converted to pixels, so the outline looks equally thick across screen
        // densities.
        framePaint.setStrokeWidth(DensityUtils.toPx(getContext(), 1));
        this.framePaint = framePaint;

        Paint fillPaint_ = new Paint();
        fillPaint_.setStyle(Paint.Style.FILL);
        fillPaint_.setColor(Color.WHITE);
        fillPaint = fillPaint_;

        // Stays empty until onSizeChanged supplies real dimensions.
        bounds = new Rect(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn first so the outline stays on top of it.
        canvas.drawRect(bounds, fillPaint);
        canvas.drawRect(bounds, framePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int preW, int preH) {
        bounds = new Rect(0, 0, w, h);
    }

    public void setColor(int v) {
        // invalidate is needed here, otherwise the new fill would only appear on some later
        // redraw.
        fillPaint.setColor(v);
        invalidate();
    }

    public void setFrameColor(int v) {
        framePaint.setColor(v);
    }
}
