/*
 * Stores first, step, and a last value snapped to the step, and hands iteration to IntProgression.
 */
package ranges;

/**
 * The ints from first to last by step. last is the last value actually reached, so iteration
 * stops on it exactly.
 */
public class IntProgressionBase implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    IntProgressionBase(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    public boolean isEmpty() {
        // The test depends on direction: counting up is empty when first > last, counting down
        // when first < last.
        return step > 0 ? first > last : first < last;
    }

    @Override
    public IntProgression iterator() {
        return new IntProgression(first, last, step);
    }

    private static int lastElement(int start, int end, int step) {
        // When start is already at or past end, end is returned unchanged, and isEmpty reports the
        // result.
        if (step > 0 ? start >= end : start <= end) {
            return end;
        }
        // Long arithmetic keeps the distance from overflowing at the extremes of int.
        long distance = Math.abs((long) end - start);
        // Counting up from 0 to 10 by 3 ends at 10 - 10 % 3 = 9. Counting down from 10 to 1 by -4
        // ends at 1 + 9 % 4 = 2.
        return (int) (end - (step > 0 ? 1 : -1) * (distance % Math.abs((long) step)));
    }
}
