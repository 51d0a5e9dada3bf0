/*
 * Shows a list of locations in a RecyclerView, each row showing a title and a home icon for the
 * home location, and passes row clicks and focus changes to the LocationEventHandler host. The
 * methods that add, move and remove items change the list and then notify the RecyclerView so only
 * the affected rows update. Every element is cast to LocationItem, so the list must hold only
 * LocationItem objects.
 */
package yo.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import yo.app.R;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

public class LocationAdapter extends RecyclerView.Adapter {
    /**
     * The focus listener the inflated row view had before the adapter replaced it; it is
     * overwritten on every onCreateViewHolder call.
     */
    private View.OnFocusChangeListener originalFocusListener;
    private final LocationEventHandler host;
    private List items;

    /**
     * One listener is shared by every row view: the host is told first, then any earlier listener
     * is called.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            host.onFocusChange(view, hasFocus);
            if (originalFocusListener != null) originalFocusListener.onFocusChange(view, hasFocus);
        }
    };


    /**
     * The list is stored by reference, and getItems returns that same object, so changes made
     * through it send no RecyclerView notifications.
     */
    public LocationAdapter(LocationEventHandler host, List list) {
        this.host = host;
        items = list;
    }

    private void onItemClicked(LocationItem item, View view) {
        host.onLocationItemClicked(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The index must be between 0 and size inclusive, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addItem(LocationItem item, int index) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * A linear scan that returns the first match or -1; for ids [a, b, a] and "a" the result is 0.
     */
    public int indexOfLocation(String locationId) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            LocationItem item = (LocationItem) items.get(i);
            if (n8.EqualsUtil.areEqual(item.locationId, locationId)) return i;
        }
        return -1;
    }

    public LocationItem getItem(int index) {
        return (LocationItem) items.get(index);
    }

    public List getItems() {
        return items;
    }

    /**
     * The item is removed first and then inserted into the shortened list, so [A, B, C] moved from
     * 0 to 2 becomes [B, C, A], which is what notifyItemMoved expects.
     */
    public void moveItem(int fromIndex, int toIndex) {
        if (toIndex == fromIndex) return;
        LocationItem item = (LocationItem) items.get(fromIndex);
        items.remove(fromIndex);
        items.add(toIndex, item);
        notifyItemMoved(fromIndex, toIndex);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        bindItem((LocationViewHolder) holder, index);
    }

    public void bindItem(LocationViewHolder view, int index) {
        LocationItem item = (LocationItem) items.get(index);

        // INVISIBLE keeps the icon's layout space on rows that are not home.
        view.icon.setVisibility(item.isHome ? View.VISIBLE : View.INVISIBLE);
        view.label.setText(item.toString());

        // Recycled holders are rebound, so the click listener is set again on each bind with the
        // item at this position.
        view.itemView.setOnClickListener((v) -> {
            onItemClicked(item, v);
        });
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LocationViewHolder viewHolder = new LocationViewHolder(inflater.inflate(
                R.layout.navigation_location_item, parent, false
        ));
        originalFocusListener = viewHolder.itemView.getOnFocusChangeListener();
        viewHolder.itemView.setOnFocusChangeListener(focusChangeListener);
        return viewHolder;
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }


    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public TextView label;

        public LocationViewHolder(View view) {
            super(view);

            this.icon = view.findViewById(R.id.location_home_icon);
            this.label = view.findViewById(R.id.location_label);

        }
    }

    /**
     * A title set here overrides the one formatted from LocationInfoCollection.
     */
    public static class LocationItem {
        public String title;
        public boolean isHome;
        public String locationId;

        public LocationItem(String id) {
            this.locationId = id;
        }

        public LocationInfo getLocationInfo() {
            // Special ids have no LocationInfo, so null is returned for them.
            if (isSpecial()) return null;
            return LocationInfoCollection.get(this.locationId);
        }

        public String getTitle() {
            return this.title != null ? this.title : getLocationInfo().formatTitle();
        }

        // Special entries have ids starting with "#"
        public boolean isSpecial() {
            return this.locationId.indexOf("#") == 0;
        }

        @Override
        public String toString() {
            return getTitle();
        }

    }
}
