/*
 * Holds a latitude and longitude in degrees; both are set once by the constructor and only read
 * back afterwards.
 */
package cn.com.garrolix.oneapps.location;

/**
 * A latitude and longitude pair in degrees.
 */
public class LatLng {
    private final double lat;
    private final double lon;

    public LatLng(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
