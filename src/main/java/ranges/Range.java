/*
 * Membership test over a Comparable value, the one operation callers get from a range.
 */
package ranges;

public interface Range {
    boolean contains(Comparable value);
}
