/*
 * Declares an empty abstract type with no fields or methods.
 */
package ads.core;

public abstract class AdContainerBase {
}
