/*
 * Long counterpart of the int progression: iterates from first toward last by step and stops after
 * returning a value equal to last. nextLong returns next and adds step until next equals end, then
 * clears hasRemaining so hasNext is false and another call throws NoSuchElementException. Because
 * the stop test is equality, last has to be reachable exactly from first in whole steps.
 */
package ranges;

import kotlin.collections.LongIterator;

import java.util.NoSuchElementException;

public final class LongProgression extends LongIterator {
    private final long step;
    private final long end;
    private boolean hasRemaining;
    private long next;

    public LongProgression(long first, long last, long step) {
        this.step = step;
        this.end = last;
        boolean hasElements = true;
        // A positive step needs first <= last, any other step needs first >= last; e.g. first 0,
        // last 10, step 5 yields 0, 5, 10, while step -5 yields nothing.
        if (step > 0 ? first > last : first < last) {
            hasElements = false;
        }
        this.hasRemaining = hasElements;
        // With no elements next sits on end, so the end branch in nextLong throws on the first
        // call.
        this.next = hasElements ? first : end;
    }

    @Override // collections.LongIterator
    public long nextLong() {
        long value = this.next;
        // Hitting end returns it once and drops hasRemaining; a later call finds hasRemaining
        // false and throws instead of stepping past end.
        if (value == this.end) {
            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }
            this.hasRemaining = false;
        } else {
            this.next = value + step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasRemaining;
    }
}
