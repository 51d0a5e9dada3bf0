/*
 * Package-private final holder of a single untyped ArrayList of items, created empty with each
 * holder.
 */
package yo.internal.lists;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class ListHolder {
    private final ArrayList items = new ArrayList();

    public ListHolder() {
    }

    public final void clearItems() {
        int n = CollectionsKt.getLastIndex(this.items);
        if (0 <= n) {
            throw null;
        }
    }
}
