/*
 * Frame layout that adds a padded icon view in its constructor and can pin its own measured size.
 * Callers set the pin through setFixedSize, and onMeasure then caps the width and forces the
 * height.
 */
package ads.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdChoicesContainer extends FrameLayout {

  public final AdChoicesIcon adChoicesView;
  public int fixedHeight;
  public int fixedWidth;

  public AdChoicesContainer(Context context) {
    this(context, null);
  }

  public AdChoicesContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AdChoicesContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    adChoicesView = new AdChoicesIcon(context);
    // The 2dp padding and the 17dp icon height are converted to pixels for the current display
    // density.
    int padding = DisplayUtils.dpToPx(2, context);
    adChoicesView.setPadding(padding, padding, padding, padding);
    adChoicesView.setFixedHeight(DisplayUtils.dpToPx(17, context));
    addView(adChoicesView);
  }

  public void setFixedSize(int width, int height) {
    fixedWidth = width;
    fixedHeight = height;
  }

  public AdChoicesIcon getAdChoicesView() {
    return this.adChoicesView;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The pin applies only when both values are positive. If either is zero, the parent's specs
    // pass through unchanged. For example, 40 by 20 gives a width of at most 40 and a height of
    // exactly 20.
    if (fixedWidth > 0 && fixedHeight > 0) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.AT_MOST);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
