/*
 * Holds an item list together with its AdData stats as a fixed pair. The type parameter only types
 * create's argument, because the items field is a raw List.
 */
package ads.core;

import java.util.List;

public final class ItemsWithStats<T> {
    public final List items;
    public final AdData stats;

    public ItemsWithStats(List items, AdData stats) {
        this.items = items;
        this.stats = stats;
    }

    public static <T> ItemsWithStats<T> create(List<T> items, AdData stats) {
        return new ItemsWithStats<T>(items, stats);
    }
}
