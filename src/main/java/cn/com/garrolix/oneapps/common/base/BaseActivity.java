/*
 * Shared base for the app's activities. attachBaseContext swaps in the context returned by
 * LanguageUtil before anything else runs, and onCreate then colours the status bar from whatever
 * getStatusBarSettings returns, which subclasses may override. Subclasses also get a two-press
 * exit, a finish handler for views and a mapping from network exceptions to toast messages.
 */
package cn.com.garrolix.oneapps.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.garrolix.oneapps.common.R;
import cn.com.garrolix.oneapps.common.util.LanguageUtil;
import cn.com.garrolix.oneapps.common.util.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BaseActivity extends AppCompatActivity {
    /**
     * Two back presses closer together than this many milliseconds (2000) finish the activity.
     */
    private static final int BACK_PRESSED_INTERVAL = 2 * 1000;

    /**
     * Time of the last press that showed the exit hint. Starting at 0 makes the first press always
     * fall outside the window.
     */
    private long currentBackPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the window exists, and uses any subclass override of
        // getStatusBarSettings.
        setStatusBarColor(getStatusBarSettings());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LanguageUtil.attachBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    protected StatusBarSettings getStatusBarSettings() {
        StatusBarSettings statusBarSettings = new StatusBarSettings();
        statusBarSettings.backgroundColor = getColor(R.color.white);
        statusBarSettings.isLight = true;

        return statusBarSettings;
    }

    protected void onBackDoublePressed() {
        // A press at t=10000 shows the hint and stores 10000. A press at 11500 is 1500 apart,
        // which is not over 2000, so the activity finishes. A press at 13000 instead would be 3000
        // apart and would restart the window.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            ToastUtils.shortToast(this, R.string.tips_exit_application);
        } else {
            finish();
        }
    }

    /**
     * Takes a View so it matches the signature a layout's onClick attribute needs.
     */
    public void goBack(View view) {
        finish();
    }

    protected void setStatusBarColor(StatusBarSettings statusBarSettings) {
        Window window = getWindow();
        // Without drawing the system bar backgrounds and without the translucent flag,
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // This replaces the decor view's visibility flags with the light flag alone. When isLight
        // is false the existing flags are left untouched.
        if (statusBarSettings.isLight) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        window.setStatusBarColor(statusBarSettings.backgroundColor);
    }

    protected void processException(Throwable throwable) {
        // Timeouts share the unknown-host message, and any other exception shows its own message
        // text.
        if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
            ToastUtils.longToast(this, R.string.tips_error_network_unknown_host);
        } else if (throwable instanceof ConnectException) {
            ToastUtils.longToast(this, R.string.tips_error_server_connection);
        } else {
            ToastUtils.longToast(this, throwable.getMessage());
        }
    }
}
