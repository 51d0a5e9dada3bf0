/*
 * Immutable value of a numeric slot id and a format string; create is a static shorthand for the
 * constructor, and nothing here checks either value.
 */
package ads.core;

/**
 * The slot and format an ad is requested for.
 */
public final class AdRequestParams {
    private final int slotId;
    private final String format;

    public AdRequestParams(int slotId, String format) {
        this.slotId = slotId;
        this.format = format;
    }

    public static AdRequestParams create(int slotId, String format) {
        return new AdRequestParams(slotId, format);
    }

    public int getSlotId() {
        return slotId;
    }

    public String getFormat() {
        return format;
    }
}
