/*
 * Keeps values by key together with a parallel list of keys in insertion order. Putting a key
 * again moves it to the end, and removeOldest pops the front key and returns its value.
 */
package app.fifo;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FifoMap {
    private Map entries = new LinkedHashMap();
    private List keyOrder = new ArrayList();

    public final Object get(Object key) {
        return this.entries.get(key);
    }

    /**
     * Returns the live list, so changing it changes the removal order.
     */
    public final List getKeyOrder() {
        return this.keyOrder;
    }

    public final int size() {
        return this.keyOrder.size();
    }

    public void put(Object key, Object value) {
        // Without this step, re-putting "a" after "a","b" would leave a duplicate key; instead the
        // order becomes "b","a".
        if (this.entries.containsKey(key)) {
            this.entries.remove(key);
            this.keyOrder.remove(key);
        }
        this.entries.put(key, value);
        this.keyOrder.add(key);
    }

    /**
     * On an empty map, first throws NoSuchElementException.
     */
    public final Object removeOldest() {
        Object key = CollectionsKt.first(this.keyOrder);
        Object value = this.entries.get(key);
        this.entries.remove(key);
        this.keyOrder.remove(0);
        return value;
    }
}
