/*
 * Draws a solid colored frame of four bars around a scaled copy of a source bitmap. The
 * constructor reads the margins from the editor layout, renders the source once into an off-screen
 * ARGB buffer sized to the editor's inner area, and then places the bars against this drawable's
 * bounds. draw paints the bars and then copies the buffer at (margin, margin); getDesiredSize and
 * getInnerBounds report the space inside the frame. After releaseBitmaps has recycled both
 * bitmaps, drawing again would use a recycled bitmap, which Android rejects.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import colors.ColorIds;
import device.DeviceInfo;
import rs.lib.mp.pixi.Point2;

public class FrameDrawable extends Drawable {
   private Bitmap buffer;
   private Canvas canvas;
   private final boolean compact;
   /**
    * 54.85dp converted to pixels; it is subtracted from the desired height only in mode 2 on
    * non-compact devices.
    */
   private float extraHeight;
   /**
    * Width of the left, top and right bars, and the x and y offset at which the buffer is drawn.
    */
   private final int margin;
   private Matrix matrix;
   /**
    * Height of the bottom bar, which can differ from margin.
    */
   private final int bottomMargin;
   private final Rect bottomBar;
   private final yo.valdero.core.editor.EditorLayout editor;
   private final Rect leftBar;
   /**
    * Only the value 2 changes behavior, and only in getDesiredSize.
    */
   private final int mode;
   private final Rect rightBar;
   private final Paint paint;
   private final Bitmap sourceBitmap;
   /**
    * The full source bitmap rectangle (0, 0, width, height), mapped through matrix to find the
    * scaled image size.
    */
   private RectF sourceRect;
   private final Rect topBar;
   /**
    * The buffer's own rectangle, with its origin at (0, 0).
    */
   private final RectF targetRect;

   public FrameDrawable(Context context, yo.valdero.core.editor.EditorLayout editor, int mode, Bitmap sourceBitmap, Rect bounds) {
      super();
      int color = ContextCompat.getColor(context, ColorIds.frame);
      // Bounds are set first because layoutBars reads getBounds; onBoundsChange is not overridden,
      // so later bounds changes do not move the bars.
      this.setBounds(bounds);
      this.compact = DeviceInfo.isCompact(context);
      Paint fillPaint = new Paint();
      this.paint = fillPaint;
      this.paint.setColor(color);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setAntiAlias(true);
      this.margin = editor.getFrameMargin();
      this.bottomMargin = editor.getBottomMargin();
      // These starting coordinates are replaced by layoutBars at the end of the constructor.
      this.leftBar = new Rect(0, 0, this.margin, this.margin);
      this.topBar = new Rect(0, 0, this.margin, this.margin);
      this.rightBar = new Rect(this.margin, 0, this.margin, this.margin);
      this.bottomBar = new Rect(this.margin, 0, this.margin, this.margin);
      this.editor = editor;
      this.mode = mode;
      this.sourceBitmap = sourceBitmap;
      RectF bitmapRect = new RectF(0.0F, 0.0F, (float)sourceBitmap.getWidth(), (float)sourceBitmap.getHeight());
      this.sourceRect = bitmapRect;
      this.matrix = new Matrix();
      this.targetRect = new RectF();
      // For example, a density of 2 gives 109.7 px.
      this.extraHeight = (float)54.85F * context.getResources().getDisplayMetrics().density;
      // prepareBuffer needs matrix, targetRect, sourceRect and editor to be assigned before it
      // runs; it does not depend on the bar layout.
      this.prepareBuffer();
      this.layoutBars();
   }

   /**
    * The left and right bars span the full height, while the top and bottom bars sit between them.
    * For example, with bounds of 1080x1920, margin 40 and bottomMargin 200, the bars are left
    * (0,0,40,1920), top (40,0,1040,40), right (1040,0,1080,1920) and bottom (40,1720,1040,1920).
    */
   private final void layoutBars() {
      this.leftBar.left = 0;
      this.leftBar.top = 0;
      this.leftBar.right = this.margin;
      this.leftBar.bottom = this.getBounds().height();
      this.topBar.left = this.margin;
      this.topBar.top = 0;
      this.topBar.right = this.getBounds().width() - this.margin;
      Rect topRect = this.topBar;
      topRect.bottom = this.margin;
      this.rightBar.left = this.getBounds().width() - this.margin;
      this.rightBar.top = 0;
      this.rightBar.bottom = this.getBounds().height();
      this.rightBar.right = this.getBounds().width();
      this.bottomBar.left = this.margin;
      this.bottomBar.top = this.getBounds().height() - this.bottomMargin;
      this.bottomBar.right = this.getBounds().width() - this.margin;
      this.bottomBar.bottom = this.getBounds().height();
   }

   private final void prepareBuffer() {
      // The null check makes the buffer render at most once per drawable.
      if(this.buffer != null) {
         return;
      }

      this.matrix.reset();
      RectF target = this.targetRect;
      target.left = 0.0F;
      target.top = 0.0F;
      Point2 size = this.editor.getSize();
      // The buffer size comes from the editor size, not from the bounds: width minus two margins
      // and height minus margin and bottomMargin. For example, 1080x1920 gives 1000x1680.
      // Bitmap.createBitmap throws if either side is 0 or less, so the editor must be larger than
      // its margins.
      this.targetRect.right = size.x - this.margin * 2;
      this.targetRect.bottom = size.y - this.margin - this.bottomMargin;
      this.buffer = Bitmap.createBitmap((int)this.targetRect.width(), (int)this.targetRect.height(), Bitmap.Config.ARGB_8888);
      this.canvas = new Canvas(this.buffer);
      this.canvas.drawColor(0);
      // START scales the image uniformly to fit and aligns it top-left. For example, a 2000x1000
      // source is scaled by 0.5 to 1000x500 at the top of a 1000x1680 buffer, leaving 1180
      // transparent rows below it.
      this.matrix.setRectToRect(this.sourceRect, this.targetRect, Matrix.ScaleToFit.START);
      this.canvas.setMatrix(this.matrix);
      float offset = 0.0F;
      this.canvas.drawBitmap(this.sourceBitmap, offset, offset, null);
   }

   /**
    * Returns the area inside the frame in editor coordinates, for example (40, 40, 1040, 1720) for
    * a 1080x1920 editor; this matches the bars only when the bounds equal the editor size.
    */
   public Rect getInnerBounds() {
      Point2 size = this.editor.getSize();
      int inset;
      inset = this.margin;
      return new Rect( inset,  inset, (int)size.x - inset, (int)size.y - this.bottomMargin);
   }

   public Point2 getDesiredSize() {
      Point2 size = new Point2();
      // In mode 2 on non-compact devices, the height is the bounds height minus the top and bottom
      // bars and extraHeight, for example 1920 - 40 - 200 - 109.7 = 1570.3.
      if(!this.compact && this.mode == 2) {
         size.y = (float)(this.leftBar.height() - this.topBar.height() - this.bottomBar.height()) - this.extraHeight;
      } else {
         RectF newSourceRect = new RectF(this.sourceRect);
         // Otherwise, the height is what the scaled image leaves unused in the buffer, for example
         // 1680 - 500 = 1180.
         this.matrix.mapRect(newSourceRect);
         size.y = this.targetRect.height() - newSourceRect.height();
      }

      // The width is the bounds width minus the left and right bars in both cases, for example
      // 1080 - 80 = 1000.
      size.x = (float)(this.getBounds().width() - this.leftBar.width() - this.rightBar.width());
      return size;
   }

   public void draw(Canvas canvas) {
      canvas.drawRect(this.leftBar, this.paint);
      canvas.drawRect(this.topBar, this.paint);
      canvas.drawRect(this.rightBar, this.paint);
      canvas.drawRect(this.bottomBar, this.paint);
      Bitmap bitmap = this.buffer;
      int offset = this.margin;
      // Drawing the buffer at (margin, margin) fills the gap between the bars when the bounds
      // match the editor size.
      canvas.drawBitmap(bitmap, (float)offset, (float)offset, null);
   }

   public int getOpacity() {
      return -1;
   }

   public void releaseBitmaps() {
      Bitmap bitmap = this.sourceBitmap;
      // This also recycles the caller's source bitmap, so the caller must not use it afterwards.
      if(bitmap != null) {
         bitmap.recycle();
      }

      bitmap = this.buffer;
      if(bitmap != null) {
         bitmap.recycle();
      }

      Canvas bufferCanvas = this.canvas;
      if(bufferCanvas != null) {
         // Detaches the canvas from the recycled buffer.
         bufferCanvas.setBitmap((Bitmap)null);
      }

   }

   /**
    * Alpha is ignored; the frame always draws with its own paint.
    */
   public void setAlpha(int alpha) {
   }

   /**
    * Color filters are ignored as well.
    */
   public void setColorFilter(ColorFilter colorFilter) {
   }
}
