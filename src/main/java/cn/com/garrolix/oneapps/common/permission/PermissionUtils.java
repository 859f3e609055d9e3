package cn.com.garrolix.oneapps.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.com.garrolix.oneapps.common.R;

/**
 * Tells the user about a refused permission.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * A dialog with the given explanation and a button to the app's settings page, where the
     * permission can be granted.
     */
    public static void alertPermissionRequestDialog(Activity activity, int stringRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tip)
                .setMessage(stringRes)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.permission_open_settings, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }
}
