package ads.core;

/**
 * Parameter of the 'orientation' type with an additional value
 */

public class OrientationParam extends AdEvent {

    public final String value;

    /**
     * The event type is always "orientation"; the name and the extra value come from the caller.
     */
    public OrientationParam(String name, String value) {
        super("orientation", name);
        this.value = value;
    }

    public static OrientationParam create(String name, String value) {
        return new OrientationParam(name, value);
    }

    public String getValue() {
        return value;
    }
}
