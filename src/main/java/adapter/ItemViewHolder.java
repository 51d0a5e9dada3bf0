/*
 * Wraps one list item's view for a RecyclerView adapter; the view goes unchanged to the base
 * ViewHolder, which keeps it as itemView.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the view of one list item.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
