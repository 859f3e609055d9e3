// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): a point of interest near a searched point.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String address;

    public String getAddress() {
        return address;
    }
}
