package cn.com.garrolix.oneapps.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Information about this app: manifest meta-data and version.
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * Reads an application-level {@code <meta-data>} value from the manifest.
     *
     * @return the value as text (an Integer 12345 comes back as "12345"), or null when the key
     * is absent
     */
    @SuppressWarnings("deprecation")
    public static String getMetadataValue(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The versionName from the manifest, or "" when it is not set.
     */
    public static String getAppVersionName() {
        Context app = Utils.getApp();
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return packageInfo.versionName == null ? "" : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
