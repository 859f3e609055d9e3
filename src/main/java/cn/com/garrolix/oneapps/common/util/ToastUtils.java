package cn.com.garrolix.oneapps.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread; they are shown on the main thread. A new toast
 * replaces the one still on screen. Null or empty text shows nothing.
 */
public class ToastUtils {

    /**
     * The toast last shown. Touched on the main thread only.
     */
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void shortToast(Context context, int resId) {
        show(context, getText(context, resId), Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, int resId) {
        show(context, getText(context, resId), Toast.LENGTH_LONG);
    }

    public static void longToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Same as {@link #shortToast(Context, int)}.
     */
    public static void showToast(Context context, int resId) {
        shortToast(context, resId);
    }

    /**
     * The text is read through the given context, so an activity's locale applies.
     */
    private static CharSequence getText(Context context, int resId) {
        return context == null ? null : context.getText(resId);
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable action = () -> {
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = Toast.makeText(appContext, text, duration);
            sToast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
