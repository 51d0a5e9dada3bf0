/*
 * Exposes one colour resource id as a constant for Java callers.
 */
package colors;

import yo.app.R;

/**
 * Colour resource ids of the photo editor.
 */
public final class ColorIds {
   public static final int frame = R.color.frame;

   private ColorIds() {
   }
}
