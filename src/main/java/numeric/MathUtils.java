/*
 * Public face of the package-private MathBase helpers; each static method forwards its argument
 * unchanged. MathBase calls these wrappers for negative asinh inputs and for float-to-long
 * rounding, so the two classes have to keep matching signatures.
 */
package numeric;

public abstract class MathUtils extends MathBase {
   public static double asinhImpl(double value) {
      // The call is qualified with MathBase because an unqualified asinhImpl here would resolve to
      // this same hiding method and recurse forever.
      return MathBase.asinhImpl(value);
   }

   public static int signumImpl(long value) {
      return MathBase.signumImpl(value);
   }

   public static float log2Impl(float value) {
      return MathBase.log2Impl(value);
   }

   public static int roundDoubleToInt(double value) {
      return MathBase.roundDoubleToInt(value);
   }

   public static int roundFloatToInt(float value) {
      return MathBase.roundFloatToInt(value);
   }

   public static long roundDoubleToLong(double value) {
      return MathBase.roundDoubleToLong(value);
   }

   public static long roundFloatToLong(float value) {
      return MathBase.roundFloatToLong(value);
   }
}
