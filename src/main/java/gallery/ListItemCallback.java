/*
 * Callbacks for a list: binding an item's view at a position to its holder, and notices when an
 * item is added, moved or removed at a position.
 */
package gallery;

import android.view.View;

import adapter.ItemViewHolder;

public interface ListItemCallback {

    void bindItem(View view, int position, ItemViewHolder holder);

    void onItemAdded(int position, ListItem item);

    void onItemMoved(int position, ItemViewHolder holder);

    void onItemRemoved(int position, ListItem item);
}
