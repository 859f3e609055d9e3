// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): receives the answers of a GeoCoder on the main thread.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
