/*
 * Closed float interval from min to max that serves as a Range; contains narrows any Number to
 * float before the inclusive check. A range whose min exceeds max, or with a NaN bound, is empty.
 * equals and hashCode treat all empty ranges as one value whatever their bounds.
 */
package ranges;

final class FloatRange implements Range {
    private final float min;
    private final float max;

    public FloatRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Both bounds are inclusive, and a NaN value is never contained because every comparison with
     * NaN is false; e.g. 0..24 contains 24.0f but not 24.1f.
     */
    public boolean containsValue(float value) {
        return value >= this.min && value <= this.max;
    }

    public boolean isEmpty() {
        // Negated rather than written as min > max, so a NaN bound also makes the range empty.
        return !(this.min <= this.max);
    }

    @Override // ranges.Range
    public boolean contains(Comparable value) {
        // Any numeric Comparable is narrowed to float first, so Integer 3 tests as 3.0f; a
        // non-Number argument throws ClassCastException.
        return containsValue(((Number) value).floatValue());
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        boolean isFloatRange = other instanceof FloatRange;
        boolean result = false;
        if (isFloatRange) {
            // two empty ranges are equal regardless of their bounds
            if (!isEmpty() || !((FloatRange) other).isEmpty()) {
                FloatRange floatRange = (FloatRange) other;
                // When at least one side is non-empty both bounds must match by ==; e.g. 1..2
                // equals 1..2, but the empty 5..1 differs from the non-empty 1..5.
                if (!(this.min == floatRange.min) || !(this.max == floatRange.max)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Every empty range hashes to -1, so the empty ranges that equals treats as equal share
        // one hash; a non-empty range combines the raw bits of min times 31 with those of max.
        return isEmpty() ? -1 : (Float.floatToIntBits(this.min) * 31) + Float.floatToIntBits(this.max);
    }

    @Override // java.lang.Object
    public String toString() {
        // Prints the bounds even for an empty range, e.g. 5.0..1.0.
        return this.min + ".." + this.max;
    }
}
