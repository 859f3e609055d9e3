// Stand-in for the Baidu location and map SDK (a device location service and a map server that
// cannot be had here): starts the map SDK: keeps the application context its searches (GeoCoder) use.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static volatile Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    /** The context given to initialize(), or null before it. */
    public static Context getContext() {
        return context;
    }
}
