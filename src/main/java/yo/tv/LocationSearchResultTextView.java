package yo.tv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The label of one location search result; the row selects it while it has focus.
 */
public class LocationSearchResultTextView extends AppCompatTextView {
    public LocationSearchResultTextView(Context context) {
        super(context);
    }

    public LocationSearchResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
