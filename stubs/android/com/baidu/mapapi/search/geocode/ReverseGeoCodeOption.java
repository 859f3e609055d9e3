// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): what a point-to-address search asks for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    /** The point, in BD-09 ("bd09ll"). */
    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** Answer format version: the stand-in's answers come from the platform geocoder. */
    public ReverseGeoCodeOption newVersion(int newVersion) {
        return this;
    }

    /** Search radius of points of interest: the platform geocoder gives none. */
    public ReverseGeoCodeOption radius(int radius) {
        return this;
    }
}
