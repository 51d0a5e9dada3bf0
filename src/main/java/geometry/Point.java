/*
 * Public fields, written and read directly with no accessors.
 */
package geometry;

/**
 * A mutable 2D point; both coordinates start at 0.
 */
public final class Point {
    public float x;
    public float y;
}
