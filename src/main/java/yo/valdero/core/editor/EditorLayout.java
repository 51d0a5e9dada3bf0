package yo.valdero.core.editor;

import rs.lib.mp.pixi.Point2;

/**
 * The layout of the landscape editor screen: its size in pixels and the frame drawn around the
 * picture, margin wide at the left, top and right and bottomMargin tall at the bottom, where the
 * editor's controls stand.
 */
public class EditorLayout {
   private final Point2 size;
   private final int frameMargin;
   private final int bottomMargin;

   public EditorLayout(Point2 size, int frameMargin, int bottomMargin) {
      this.size = size;
      this.frameMargin = frameMargin;
      this.bottomMargin = bottomMargin;
   }

   public Point2 getSize() {
      return size;
   }

   public int getFrameMargin() {
      return frameMargin;
   }

   public int getBottomMargin() {
      return bottomMargin;
   }
}
