/*
 * Singleton that builds a fixed array of four tag strings from the powers 2, 4, 8 and 9.
 */
package app.keys;

public final class HonkNames {
    public static final HonkNames INSTANCE = new HonkNames();
    /**
     * INSTANCE is declared first, so it exists here; tag(2) gives "honk-2".
     */
    private static final String[] NAMES = {INSTANCE.tag(2), INSTANCE.tag(4), INSTANCE.tag(8), INSTANCE.tag(9)};

    private HonkNames() {
    }

    public final String[] getNames() {
        return NAMES;
    }

    public final String tag(int power) {
        return "honk-" + String.valueOf(power);
    }
}
