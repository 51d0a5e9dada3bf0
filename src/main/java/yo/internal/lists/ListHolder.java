package yo.internal.lists;

import a4.p_2;

import androidx.appcompat.app.e0_2;

import java.util.ArrayList;

/**
 * Holds a list of items. Clearing throws unless the list is empty.
 */
final class ListHolder {
    private final ArrayList items = new ArrayList();

    public ListHolder() {
    }

    public final void clearItems() {
        int n = p_2.l(this.items);
        // Any non-negative index means the list has elements, and this branch always ends by
        // throwing.
        if (0 <= n) {
            e0_2.a(this.items.get(n));
            throw null;
        }
    }
}
