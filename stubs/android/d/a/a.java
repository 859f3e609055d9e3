// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): the SDK-internal logger, under the name the app's ResultOcrEntityUtil calls it by.
package d.a;

import android.util.Log;

public class a {

    private a() {
    }

    /** Logs an error message under the tag. */
    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
