/*
 * Exposes a static enabled flag, which starts false as Java's default for a boolean field.
 */
package preferences;

public abstract class Preferences {
    private static boolean enabled;

    public static final boolean isEnabled() {
        return enabled;
    }
}
