/*
 * Mutable box for one boolean flag, which is read and written through its public field.
 */
package holders;

public final class BooleanHolder {
   public boolean enabled;

   public BooleanHolder(boolean enabled) {
      this.enabled = enabled;
   }
}
