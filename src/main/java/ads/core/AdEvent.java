/*
 * Immutable pair of an event type and a name; the fields are public and final, and the getters
 * return the same values.
 */
package ads.core;

/**
 * A named event of an ad unit, of a given type.
 */
public class AdEvent {
    public final String type;
    public final String name;

    public AdEvent(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
