// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): a point in Baidu's BD-09 coordinates ("bd09ll"), in degrees.
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
