/*
 * Handles a notification tap routed through JPush. It takes the payload from the intent's data
 * URI, or from the "JMessageExtra" extra if there is none, forwards it to SplashActivity under the
 * same key, and finishes immediately.
 */
package cn.com.garrolix.oneapps.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.com.garrolix.oneapps.common.base.BaseHeadActivity;
import cn.com.garrolix.oneapps.ui.SplashActivity;

public class OpenClickActivity extends BaseHeadActivity {

    private static final String TAG = "OpenClickActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TextView(this)); //不使用布局，直接设置空的TextView
        // With no layout and no transition animation, the screen passes through without a visible
        // flash.
        disableSwitchActivityAnimation();

        handleOpenClick();
    }

    private void handleOpenClick() {
        Log.d(TAG, "用户点击打开了通知");
        String notificationMessage = null;
        //自定义行为
        if (getIntent().getData() != null) {
            //获取data数据
            notificationMessage = getIntent().getData().toString();
        }

        //获取富媒体资源
        if (notificationMessage == null || TextUtils.isEmpty(notificationMessage)) {
            // This fallback runs only when the data URI was absent or empty.
            if (getIntent().getExtras() != null) {
                notificationMessage = getIntent().getExtras().getString("JMessageExtra");
            }
        }

        Log.d(TAG, "通知消息数据：" + notificationMessage);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("JMessageExtra", notificationMessage);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so Back from the splash flow never
        // returns to it.
        finish();
    }
}
