/*
 * Declares an empty abstract type that holds no state or behavior.
 */
package ads.core;

public abstract class BaseAdUnit {
}
