/*
 * Event named AdLoadEvent that carries an error code, set to -1 until a caller assigns one.
 */
package ads3;

import rs.lib.mp.event.Event;

public final class AdLoadEvent extends Event {
    public int errorCode;

    public AdLoadEvent() {
        super("AdLoadEvent");
        this.errorCode = -1;
    }
}
