/*
 * Singleton around one static Signal. dispatchMajorChange fires it with a null argument, and
 * listeners subscribe through getOnMajorChange.
 */
package yo.lib.mp.model.landscape.author;

import rs.lib.mp.event.Signal;

public final class LandscapeStorageNotifier {
    public static final LandscapeStorageNotifier INSTANCE = new LandscapeStorageNotifier();
    private static final Signal onMajorChange = new Signal();

    private LandscapeStorageNotifier() {
    }

    public final void dispatchMajorChange() {
        onMajorChange.dispatch(null);
    }

    public final Signal getOnMajorChange() {
        return onMajorChange;
    }
}
