/*
 * Plain mutable record whose fields start at zero, so an unset altitude or accuracy reads as 0,
 * and no range is checked: a latitude of 200 is stored as given. The accessors are final, so
 * subclasses cannot change how a field is read or stored.
 */
package geo;

/**
 * A position on Earth as a location provider reports it: latitude and longitude in degrees,
 * altitude and accuracy in metres.
 */
public class GeoLocation {
    private double latitude;
    private double longitude;
    private double altitude;
    private float accuracy;

    public final double getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final double getAltitude() {
        return this.altitude;
    }

    public final void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public final float getAccuracy() {
        return this.accuracy;
    }

    public final void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
