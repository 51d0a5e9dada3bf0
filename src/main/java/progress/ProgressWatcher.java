/*
 * Holds one public callback that callers set and call directly; dispose clears it.
 */
package progress;

import functions.Callback1;

/**
 * Hands a change of the progress state (a Boolean) to onChange; disposing drops the callback.
 */
public class ProgressWatcher {
    public Callback1 onChange;

    public void dispose() {
        onChange = null;
    }
}
