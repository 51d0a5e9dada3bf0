/*
 * Abstract contract for fetching information about a GeoLocation, with a force flag, cancellation,
 * disposal and queries for the pending location.
 */
package yo.lib.mp.model.location;

import geo.GeoLocation;

public abstract class GeoLocationInfoDownloader {
    public abstract void cancel();

    public abstract void dispose();

    public abstract void download(GeoLocation location, boolean force);

    public abstract GeoLocation getPendingLocation();

    public abstract boolean isPending();
}
