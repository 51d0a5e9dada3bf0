/*
 * An immutable value holding a location's id, its display label and whether it came from the
 * user's own list. toString gives "label (id)", with the label first.
 */
package app.dialog;

/**
 * A location in a list: one the user chose before, or a search result. The id is the location id
 * the model knows it by.
 */
public class LocationListItem {
    private final String id;
    private final String label;
    private final boolean recent;

    public LocationListItem(String id, String label, boolean recent) {
        this.id = id;
        this.label = label;
        this.recent = recent;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * True for a location from the user's own list, false for a search result.
     */
    public boolean isRecent() {
        return recent;
    }

    @Override
    public String toString() {
        return label + " (" + id + ")";
    }
}
