/*
 * Numeric helpers: inverse hyperbolic sine, the sign of a long, the base-2 log of a float, and
 * rounding to int or long that rejects NaN. asinhImpl chooses a formula by the magnitude of its
 * input, using thresholds from MathConstants. Negative asinh inputs and roundFloatToLong call back
 * through the public MathUtils wrappers.
 */
package numeric;

abstract class MathBase extends MathCore {
   public static double asinhImpl(double value) {
      double result;
      if(value >= MathConstants.FOURTH_ROOT_EPSILON) {
         if(value > MathConstants.INV_FOURTH_ROOT_EPSILON) {
            // Above 1/sqrt(ulp(1)), which is 2^26, the 1 under the square root no longer changes
            // the result, so ln(2x) = ln x + ln 2 is used and x*x is never formed.
            if(value > MathConstants.INV_SQRT_EPSILON) {
               result = Math.log(value) + MathConstants.LN2;
            } else {
               // Between 2^13 and 2^26, sqrt(x^2+1) is close to x + 1/(2x), so asinh reduces to
               // ln(2x + 1/(2x)).
               result = value * 2;
               result = Math.log(result + 1 / result);
            }

            return result;
         } else {
            // For x between 2^-13 and 2^13, the exact form ln(x + sqrt(x^2+1)) is used directly.
            value = Math.log(value + Math.sqrt(value * value + 1));
            return value;
         }
      } else if(value <= -MathConstants.FOURTH_ROOT_EPSILON) {
         // asinh is odd, so negative inputs reuse the positive branches as -asinh(-x).
         value = -MathUtils.asinhImpl(-value);
         return value;
      } else {
         // near zero: Taylor series x - x^3/6
         if(Math.abs(value) >= MathConstants.SQRT_EPSILON) {
            value -= value * value * value / (double)6;
         }

         // For |x| below 2^-26 (about 1.5e-8), x^3/6 is smaller than the spacing of doubles near
         // x, so x is returned unchanged; for example, 1e-9 gives back 1e-9.
         return value;
      }
   }

   public static int signumImpl(long value) {
      int result = 0;
      if(value < 0L) {
         result = -1;
      } else if(value > 0L) {
         result = 1;
      }

      return result;
   }

   public static float log2Impl(float value) {
      // Computed in double and then narrowed to float; an input of 0 gives negative infinity and a
      // negative input gives NaN.
      return (float)(Math.log((double)value) / MathConstants.LN2);
   }

   public static int roundDoubleToInt(double value) {
      if(Double.isNaN(value)) {
         throw new IllegalArgumentException("Cannot round NaN value.");
      } else {
         // Clamps before rounding because Math.round(double) returns a long whose int cast would
         // wrap; for example, 3e9 yields Integer.MAX_VALUE.
         return value > (double)Integer.MAX_VALUE?Integer.MAX_VALUE:(value < (double)Integer.MIN_VALUE?Integer.MIN_VALUE:(int)Math.round(value));
      }
   }

   public static int roundFloatToInt(float value) {
      if(Float.isNaN(value)) {
         throw new IllegalArgumentException("Cannot round NaN value.");
      } else {
         // Math.round(float) already returns an int, saturating at the int bounds.
         return Math.round(value);
      }
   }

   public static long roundDoubleToLong(double value) {
      if(Double.isNaN(value)) {
         throw new IllegalArgumentException("Cannot round NaN value.");
      } else {
         // Math.round(double) saturates at the long bounds, so infinities map to Long.MIN_VALUE or
         // Long.MAX_VALUE.
         return Math.round(value);
      }
   }

   public static long roundFloatToLong(float value) {
      // Widening a float to a double is exact, so the result matches rounding the float itself.
      return MathUtils.roundDoubleToLong((double)value);
   }
}
