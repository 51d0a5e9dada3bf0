/*
 * Produces an AdHolder, with a location that can be set and a reset for the builder.
 */
package ads3;

import geo.GeoLocation;

public interface AdBuilder {
    AdHolder build();

    void reset();

    void setLocation(GeoLocation location);
}
