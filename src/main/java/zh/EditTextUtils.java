/*
 * Two static helpers that only switch a field's typeface between DEFAULT_BOLD and DEFAULT; callers
 * pick which one applies.
 */
package zh;

import android.graphics.Typeface;
import android.widget.EditText;

/**
 * Styles of a text field: bold when it holds a value, normal while it shows its hint.
 */
public final class EditTextUtils {
    /**
     * Private, so the class is never instantiated.
     */
    private EditTextUtils() {
    }

    public static void applyFilledStyle(EditText editText) {
        editText.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void applyEmptyStyle(EditText editText) {
        editText.setTypeface(Typeface.DEFAULT);
    }
}
