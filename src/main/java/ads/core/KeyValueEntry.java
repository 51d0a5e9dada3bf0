/*
 * Holds a fixed key and value with an item list that starts empty for each entry. The reference
 * cannot change, but callers can still add items to the list.
 */
package ads.core;

import java.util.ArrayList;
import java.util.List;

public final class KeyValueEntry {

    public final String key;
    public final String value;
    public final List items;

    public KeyValueEntry(String key, String value) {
        this.key = key;
        this.value = value;
        this.items = new ArrayList();
    }

    public static KeyValueEntry create(String key, String value) {
        return new KeyValueEntry(key, value);
    }
}
