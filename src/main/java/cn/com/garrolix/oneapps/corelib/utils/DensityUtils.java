package cn.com.garrolix.oneapps.corelib.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2Px(Context context, int dp) {
        return dip2px(context, dp);
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
