/*
 * Checks the Ranges helpers. Progressions stop at the last value that does not pass the end, zero
 * steps and inverted coercion bounds are rejected, and float ranges handle NaN and emptiness.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RangesTest {
    /**
     * Drains a progression through its iterator into a list, so whole sequences can be compared at
     * once.
     */
    private static List<Integer> list(Iterable<Integer> progression) {
        List<Integer> values = new ArrayList<>();
        for (int v : progression) {
            values.add(v);
        }
        return values;
    }

    @Test
    public void progressionsStopOnTheLastReachableValue() {
        assertEquals(List.of(1, 2, 3), list(Ranges.intRangeTo(1, 3)));
        // From 1 with step 3 the values are 1, 4, 7; the next one, 10, would pass 8, so 7 is last
        // even though 8 is the end. Likewise, 5 down to 2 by 2 gives 5, 3 and stops before 1.
        assertEquals(List.of(1, 4, 7), list(Ranges.intProgressionStep(Ranges.intRangeTo(1, 8), 3)));
        assertEquals(List.of(5, 4, 3), list(Ranges.intProgressionDownTo(5, 3)));
        assertEquals(List.of(5, 3), list(Ranges.intProgressionStep(Ranges.intProgressionDownTo(5, 2), 2)));
        assertTrue(list(Ranges.intRangeTo(3, 1)).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> Ranges.intProgressionStep(Ranges.intRangeTo(1, 3), 0));
        // A negative step counts down, and the end value 0 is itself produced.
        LongProgression longs = new LongProgression(10L, 0L, -5L);
        assertEquals(10L, longs.nextLong());
        assertEquals(5L, longs.nextLong());
        assertEquals(0L, longs.nextLong());
        assertFalse(longs.hasNext());
    }

    @Test
    public void coercionAndFloatRanges() {
        assertEquals(5, Ranges.coerceInInt(9, 1, 5));
        assertEquals(1L, Ranges.coerceAtLeastLong(-3L, 1L));
        assertEquals(2f, Ranges.coerceAtMostFloat(7f, 2f), 0f);
        // A minimum of 5 above a maximum of 2 is rejected.
        assertThrows(IllegalArgumentException.class, () -> Ranges.coerceInFloat(1f, 5f, 2f));
        Range range = Ranges.floatRangeTo(1f, 2f);
        assertTrue(range.contains(1.5f));
        assertFalse(range.contains(Float.NaN));
        // Both ranges are empty because each start exceeds its end, and empty ranges compare equal
        // whatever their bounds.
        assertEquals(Ranges.floatRangeTo(3f, 1f), Ranges.floatRangeTo(9f, 0f));
    }
}
