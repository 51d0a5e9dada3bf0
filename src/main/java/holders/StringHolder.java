/*
 * Mutable box for one string; the text is null until setText is first called.
 */
package holders;

public final class StringHolder {
   private String text;

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }
}
