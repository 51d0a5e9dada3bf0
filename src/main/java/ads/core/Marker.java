/*
 * Empty abstract class that declares no members of its own.
 */
package ads.core;

public abstract class Marker {
}
