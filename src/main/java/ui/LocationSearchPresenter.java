/*
 * Presents each search result row as one clickable text item with no header. The row's header item
 * name fills the label, a click goes to the row holder's OnItemViewClickedListener, and focus
 * toggles the label's selected state. Each row holder also gets an ItemEventBinder, an
 * ItemBridgeAdapter that forwards clicks on nested items to the same listener; it is cleared when
 * the row is unbound. The default select effect is off and select-level changes are ignored, so
 * rows keep their look when selected.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import yo.app.R;
import yo.tv.LocationSearchResultTextView;

public class LocationSearchPresenter extends RowPresenter {
    public LocationSearchPresenter() {
        // A null header presenter leaves rows without a header view.
        setHeaderPresenter(null);
    }

    /**
     * Holds the result label and the bridge adapter created in initializeRowViewHolder, which onUnbindRowViewHolder later clears.
     */
    public static class ViewHolder extends RowPresenter.ViewHolder {
        public LocationSearchResultTextView label;
        final LocationSearchPresenter presenter;
        ItemBridgeAdapter itemBridge;

        public ViewHolder(View view, LocationSearchPresenter presenter) {
            super(view);
            label = (LocationSearchResultTextView) view.findViewById(R.id.location_label);
            this.presenter = presenter;
        }

    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
        // The cast needs holders created by createRowViewHolder; itemBridge must already be set by
        // initializeRowViewHolder.
        ViewHolder holder = (ViewHolder) vh;
        holder.itemBridge.clear();
        super.onUnbindRowViewHolder(vh);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.location_search_result_item, null);

        return new ViewHolder(view, this);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object obj) {
        super.onBindRowViewHolder(viewHolder, obj);

        final Row item = (Row) obj;

        ViewHolder vh = (ViewHolder) viewHolder;

        vh.label.setText(item.getHeaderItem().getName());
        // Listeners are replaced on each bind, so a recycled view reports the row it currently
        // shows.
        vh.view.setOnClickListener(v -> onItemClicked(viewHolder, item, v));
        vh.view.setOnFocusChangeListener((v, b) -> onItemFocusChanged((ViewHolder) viewHolder, v, b));
    }

    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder vh, boolean listHasFocus) {

    }

    private static void onItemClicked(RowPresenter.ViewHolder vh, Row item, View view) {
        if (vh.getOnItemViewClickedListener() != null) {
            // The row holder is passed as both the item holder and the row holder, and the header
            // item is passed as the clicked item.
            vh.getOnItemViewClickedListener().onItemClicked(vh, item.getHeaderItem(), vh, item);
        }
    }

    private static void onItemFocusChanged(ViewHolder vh, View view, boolean focused) {
        // Focus drives only the label's selected state; nothing else changes.
        vh.label.setSelected(focused);
    }

    @Override
    protected void onSelectLevelChanged(RowPresenter.ViewHolder vh) {
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder viewHolder) {
        super.initializeRowViewHolder(viewHolder);
        ViewHolder vh = (ViewHolder) viewHolder;
        // One bridge per row holder, bound to it so that nested clicks reach this row's listener.
        vh.itemBridge = new ItemEventBinder(vh);
    }

    /**
     * This class listens to item events, and forwards the click events up to this adapter,
     * which forwards them to a listener assigned to the adapter if it exists.
     */
    class ItemEventBinder extends ItemBridgeAdapter {
        LocationSearchPresenter.ViewHolder holder;

        ItemEventBinder(LocationSearchPresenter.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAddPresenter(Presenter row, int position) {
        }

        @Override
        public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder itemViewHolder) {
            // Copies the row's activated state onto each item view as it is attached.
            this.holder.syncActivatedStatus(itemViewHolder.itemView);
        }

        @Override
        public void onUnbind(ItemBridgeAdapter.ViewHolder itemViewHolder) {
        }

        @Override
        public void onBind(ItemBridgeAdapter.ViewHolder itemViewHolder) {
            // A click listener is attached only if a listener already exists at bind time; items
            // bound before one is set get none.
            if (this.holder.getOnItemViewClickedListener() != null) {
                itemViewHolder.getViewHolder().view.setOnClickListener(v -> onItemClick(itemViewHolder, v));
            }
        }

        @Override
        protected void onCreate(ItemBridgeAdapter.ViewHolder itemViewHolder) {
            View v = itemViewHolder.itemView;
            if (v instanceof ViewGroup) {
                // Marks the item's view group as a single unit for transitions.
                TransitionHelper.setTransitionGroup((ViewGroup) v, true);
            }
        }

        private void onItemClick(ItemBridgeAdapter.ViewHolder itemViewHolder, View view) {
            // Checked again because the listener may have been removed after bind.
            if (this.holder.getOnItemViewClickedListener() != null) {
                BaseOnItemViewClickedListener parent = this.holder.getOnItemViewClickedListener();
                Presenter.ViewHolder row = itemViewHolder.getViewHolder();
                Object item = itemViewHolder.getItem();
                RowPresenter.ViewHolder vh = this.holder;
                // The nested item's holder and data come first, then this row holder and its row.
                parent.onItemClicked(row, item, vh, vh.getRow());
            }
        }
    }

    @Override
    public final boolean isUsingDefaultSelectEffect() {
        return false;
    }
}
