package cn.com.garrolix.oneapps.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen size in pixels. The size is that of the whole display (status and navigation bars
 * included) in its current orientation.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return getScreenWidth(Utils.getApp());
    }

    public static int getScreenHeight() {
        return getScreenHeight(Utils.getApp());
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    @SuppressWarnings("deprecation")
    private static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            windowManager.getDefaultDisplay().getRealSize(size);
        }
        if (size.x <= 0 || size.y <= 0) {
            size.x = context.getResources().getDisplayMetrics().widthPixels;
            size.y = context.getResources().getDisplayMetrics().heightPixels;
        }
        return size;
    }
}
