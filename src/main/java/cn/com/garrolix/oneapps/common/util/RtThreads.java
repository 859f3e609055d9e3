package cn.com.garrolix.oneapps.common.util;

import android.os.Looper;

/**
 * Thread checks.
 */
public class RtThreads {

    private RtThreads() {
    }

    /**
     * Throws IllegalStateException unless called on the main (UI) thread.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread: "
                    + Thread.currentThread().getName());
        }
    }
}
