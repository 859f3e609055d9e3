// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): the answer to an address-to-point search (the stand-in makes none; the app only logs it).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
