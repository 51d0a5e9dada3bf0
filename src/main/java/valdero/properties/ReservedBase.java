/*
 * Abstract type with no members, declared in this package.
 */
package valdero.properties;

public abstract class ReservedBase {
}
