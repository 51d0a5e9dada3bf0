/*
 * Registers itself as the dispatcher's listener when it is constructed and keeps the uri of the
 * last successful result. A cancelled result or one without data leaves the earlier uri in place,
 * and the extra argument is not used.
 */
package result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Receives the photo the user picked for the fragment through the dispatcher's activity result.
 */
public class PhotoLoader {
    private final Fragment fragment;
    private Uri photoUri;

    public PhotoLoader(Fragment fragment, ResultDispatcher dispatcher) {
        this.fragment = fragment;
        // This replaces any listener the dispatcher already had.
        dispatcher.setListener((resultCode, data, extra) -> onResult(resultCode, data));
    }

    private void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            photoUri = data.getData();
        }
    }

    /**
     * The picked photo, null until one was picked.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }
}
