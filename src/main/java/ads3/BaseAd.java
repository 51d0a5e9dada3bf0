/*
 * Partial Ad that supplies a per-instance event dispatcher and a loaded flag, leaving the other Ad
 * methods to subclasses.
 */
package ads3;

import rs.lib.mp.event.EventDispatcher;

public abstract class BaseAd implements Ad {
    /**
     * Starts false, and only setLoaded changes it.
     */
    private boolean loaded;
    private EventDispatcher eventDispatcher = new EventDispatcher();

    @Override // ads3.Ad
    public EventDispatcher getEventDispatcher() {
        return this.eventDispatcher;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
