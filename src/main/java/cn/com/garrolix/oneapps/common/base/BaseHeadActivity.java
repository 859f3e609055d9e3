package cn.com.garrolix.oneapps.common.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Base of the full-screen tool screens: a main-thread handler, an optional immersive mode that
 * draws the content behind a transparent status bar, and a switch for the transition animation.
 */
public class BaseHeadActivity extends BaseActivity {
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isOpenImmerseMode()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public boolean isOpenImmerseMode() {
        return false;
    }

    public void disableSwitchActivityAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
