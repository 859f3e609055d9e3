// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): the answer to a point-to-address search, from the platform geocoder.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class ReverseGeoCodeResult {
    public static class AddressComponent {
        public String countryName;
        public String province;
        public String city;
        public String district;
    }

    AddressComponent addressDetail;
    String address;
    LatLng location;
    List<PoiInfo> poiList;

    /** Null when no address was found. */
    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public String getAddress() {
        return address;
    }

    /** The searched point. */
    public LatLng getLocation() {
        return location;
    }

    /** Points of interest near the point: none from the platform geocoder. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
