/*
 * Filters activity results by one request code and passes matches to a single listener. dispatch
 * returns false for other codes, and also when no listener is set or dispose has cleared it, so
 * the caller can offer the result elsewhere.
 */
package result;

import android.content.Intent;

/**
 * Hands the activity result of its request code to the listener; results of other requests are
 * left alone.
 */
public class ResultDispatcher {
    public interface Listener {
        void onResult(int resultCode, Intent data, Object extra);
    }

    private final int requestCode;
    private Listener listener;

    public ResultDispatcher(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * One listener at a time: a later call replaces it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * True when the result was for this dispatcher's request.
     */
    public boolean dispatch(int requestCode, int resultCode, Intent data, Object extra) {
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        listener.onResult(resultCode, data, extra);
        return true;
    }

    public void dispose() {
        listener = null;
    }
}
