package yo.tv;

import android.view.View;

/**
 * The screen that shows a TV location list: it hears when an item gains or loses focus and when
 * one is clicked.
 */
public interface LocationEventHandler {
    void onFocusChange(View view, boolean hasFocus);

    void onLocationItemClicked(LocationAdapter.LocationItem item);
}
