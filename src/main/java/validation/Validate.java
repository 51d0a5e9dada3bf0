/*
 * Guard helpers: notNull throws NullPointerException and isTrue throws IllegalArgumentException,
 * each with the given message, while areEqual only compares.
 */
package validation;

import java.util.Objects;

/**
 * Argument checks that throw at once when an expectation is broken.
 */
public final class Validate {
   private Validate() {
   }

   public static void notNull(Object value, String message) {
      if (value == null) {
         throw new NullPointerException(message);
      }
   }

   public static void isTrue(boolean condition, String message) {
      if (!condition) {
         throw new IllegalArgumentException(message);
      }
   }

   /**
    * True when both are null or both are equal.
    */
   public static boolean areEqual(Object a, Object b) {
      // Objects.equals calls a.equals(b) only when a is not null, so a null first argument never
      // throws here.
      return Objects.equals(a, b);
   }
}
