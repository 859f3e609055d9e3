package cn.com.garrolix.oneapps.common.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log that logs under one fixed tag.
 */
public class LogUtils {

    private static final String TAG = "OneApps";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
