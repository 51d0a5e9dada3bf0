/*
 * Empty abstract base type that declares no fields or methods.
 */
package ads.core;

public abstract class AbstractAdapter {
}
