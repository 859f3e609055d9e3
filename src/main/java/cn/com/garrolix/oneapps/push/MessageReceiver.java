/*
 * Receives JPush callbacks. Custom messages are shown as a local notification and the sound named
 * in the message is played. A successful alias operation records the push-registered flag in
 * UserPreferences. When a notification is tapped, its extras are routed to MainActivity if
 * RunningObj.environment is set; otherwise the app's launch intent is restarted with the extras in
 * a Bundle.
 */
package cn.com.garrolix.oneapps.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.preferences.UserPreferences;
import cn.com.garrolix.oneapps.push.customize.RtNotification;
import cn.com.garrolix.oneapps.push.customize.RtNotificationSound;
import cn.com.garrolix.oneapps.ui.MainActivity;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 自定义通知栏打开回调
 */
public class MessageReceiver extends JPushMessageReceiver {

    private final String TAG = "MessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        if (customMessage != null) {
            Log.d(TAG, "---onMessage--->" + customMessage.toString());
            // RtNotification is built from the custom message, and its getSound() result then
            // selects what RtNotificationSound plays.
            RtNotification notification = new RtNotification(context, customMessage);
            notification.show();
            new RtNotificationSound(context).start(notification.getSound());
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        // Only error code 0 is treated as success. Any other code leaves the stored flag
        // unchanged.
        if (jPushMessage.getErrorCode() == 0) {
            //注册成功
            boolean isSuccessfully = !StringUtils.isNullOrEmpty(jPushMessage.getAlias());
            UserPreferences.setPushRegistered(context, isSuccessfully);
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.i(TAG, "接受到消息：" + notificationMessage.notificationContent);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.w(TAG, "打开消息：" + notificationMessage.notificationExtras);
        // Unlike the other callbacks, this override does not call super, so the tap is handled
        // only by openNotificationInHome.
        openNotificationInHome(context, notificationMessage);
    }

    /**
     * 进入消息打开
     *
     * @param context
     * @param notificationMessage
     */
    private void openNotificationInHome(Context context, NotificationMessage notificationMessage) {
        // Branches on whether an environment is already in memory. When it is not, the launch path
        // is taken instead of opening MainActivity directly.
        if (RunningObj.environment != null) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is required because a receiver Context is not an Activity. CLEAR_TOP reuses
            // an existing MainActivity and closes the screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_rt_intent_action", "action_direct_to_notification");
            intent.putExtra("key_notification_message", notificationMessage.notificationExtras);
            context.startActivity(intent);
        } else {
            // The same two keys are passed, but wrapped in a Bundle under "extra_bundle" for the
            // launcher activity to unpack.
            Bundle bundle = new Bundle();
            bundle.putString("key_rt_intent_action", "action_direct_to_notification");
            bundle.putString("key_notification_message", notificationMessage.notificationExtras);
            reboot(context, bundle);
        }
    }

    /**
     * 新页面打开消息
     *
     * @param context
     * @param notificationMessage
     */
    private void openNotificationInNewPage(Context context, NotificationMessage notificationMessage) {
    }

    private void reboot(Context context, Bundle bundle) {
        // Gets the manifest's launcher intent for this package, so the start goes through the
        // app's normal entry activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_bundle", bundle);
        context.startActivity(intent);
    }
}
