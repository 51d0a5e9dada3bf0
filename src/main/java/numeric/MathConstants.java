/*
 * Holds ln 2 and precision thresholds derived from the double epsilon ulp(1.0). All are computed
 * once at class load and feed the asinh branches in MathBase.
 */
package numeric;

final class MathConstants {
   public static final double EPSILON;
   public static final double FOURTH_ROOT_EPSILON;
   public static final double LN2;
   public static final double SQRT_EPSILON;
   public static final double INV_SQRT_EPSILON;
   public static final double INV_FOURTH_ROOT_EPSILON;
   public static final MathConstants instance = new MathConstants();

   static {
      LN2 = Math.log((double)2.0F);
      // ulp(1.0) is 2^-52, so SQRT_EPSILON is 2^-26, FOURTH_ROOT_EPSILON is 2^-13, and the
      // inverses are 2^26 and 2^13.
      EPSILON = Math.ulp(1.0);
      SQRT_EPSILON = Math.sqrt(EPSILON);
      FOURTH_ROOT_EPSILON = Math.sqrt(SQRT_EPSILON);
      double one = 1;
      INV_SQRT_EPSILON = one / SQRT_EPSILON;
      INV_FOURTH_ROOT_EPSILON = one / FOURTH_ROOT_EPSILON;
   }

   private MathConstants() {
   }
}
