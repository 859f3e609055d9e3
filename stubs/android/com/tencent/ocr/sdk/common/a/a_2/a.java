// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): the SDK-internal holder of the listener of the recognition in progress, under the name
// the app's ResultOcrEntityUtil reads it by.
package com.tencent.ocr.sdk.common.a.a_2;

import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;

public class a {

    /** The listener of the recognition in progress; null when none is. */
    public static volatile ISdkOcrEntityResultListener<?> c_3;

    private a() {
    }

    /** Ends the recognition in progress once its outcome was delivered: forgets its listener. */
    public static void a() {
        c_3 = null;
    }
}
