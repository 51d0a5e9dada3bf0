/*
 * Checks MathUtils against plain double formulas: asinhImpl over tiny, small, moderate and huge
 * arguments and its oddness, the rounding helpers' clamping to the int range, tie rounding and NaN
 * rejection, and signumImpl and log2Impl on simple values.
 */
package numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MathUtilsTest {
    /**
     * The reference asinh by its log formula, used only at moderate arguments; near zero it loses
     * digits, so small arguments are checked against the series and the largest against ln(2x).
     */
    private static double asinh(double x) {
        return Math.log(x + Math.sqrt(x * x + 1));
    }

    @Test
    public void asinhCoversEveryRangeAndIsOdd() {
        // At 1e-10 the cubic term is far below a double's precision, so the result must be x
        // exactly.
        assertEquals(1e-10, MathUtils.asinhImpl(1e-10), 0.0);
        // x - x³/6 with x = 1e-5 gives 1e-5 - 1e-15/6.
        assertEquals(1e-5 - 1e-15 / 6, MathUtils.asinhImpl(1e-5), 1e-20);
        assertEquals(asinh(0.5), MathUtils.asinhImpl(0.5), 1e-15);
        assertEquals(asinh(1e5), MathUtils.asinhImpl(1e5), 1e-12);
        // For large x, asinh x ≈ ln(2x) = ln x + ln 2.
        assertEquals(Math.log(1e10) + Math.log(2), MathUtils.asinhImpl(1e10), 1e-12);
        // Oddness is checked exactly, with zero tolerance.
        assertEquals(-MathUtils.asinhImpl(3.0), MathUtils.asinhImpl(-3.0), 0.0);
    }

    @Test
    public void roundingSaturatesAndRejectsNaN() {
        // Values beyond the int range clamp to its ends instead of wrapping.
        assertEquals(Integer.MAX_VALUE, MathUtils.roundDoubleToInt(1e12));
        assertEquals(Integer.MIN_VALUE, MathUtils.roundDoubleToInt(-1e12));
        // The tie 2.5 rounds up to 3, for double and for float to long alike.
        assertEquals(3, MathUtils.roundDoubleToInt(2.5));
        assertEquals(3L, MathUtils.roundFloatToLong(2.5f));
        assertThrows(IllegalArgumentException.class, () -> MathUtils.roundDoubleToInt(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> MathUtils.roundFloatToInt(Float.NaN));
        assertThrows(IllegalArgumentException.class, () -> MathUtils.roundFloatToLong(Float.NaN));
    }

    @Test
    public void signumAndLog2() {
        assertEquals(-1, MathUtils.signumImpl(-5L));
        assertEquals(0, MathUtils.signumImpl(0L));
        assertEquals(1, MathUtils.signumImpl(7L));
        assertEquals(3f, MathUtils.log2Impl(8f), 1e-6f);
    }
}
