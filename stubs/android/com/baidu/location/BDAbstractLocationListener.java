// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): receives the location fixes a LocationClient makes.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    /** Called on the main thread with each fix, successful or not (see BDLocation.getLocType()). */
    public abstract void onReceiveLocation(BDLocation location);
}
