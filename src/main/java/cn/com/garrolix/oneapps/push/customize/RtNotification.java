/*
 * Turns a JPush message into a system notification that opens MainActivity when tapped. Each
 * constructor stores one message and then runs analyzeMessage. That fills the title, the text and,
 * for custom messages, the sound name. init then builds the notification from those fields, so
 * reversing that order would build it with null text. show() posts the built notification under a
 * fresh id, and getSound() hands the parsed sound name to the caller.
 */
package cn.com.garrolix.oneapps.push.customize;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.ui.MainActivity;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 自定义通知
 * </pre>
 */

public class RtNotification {
    private static final String NOTIFICATION_CHANNEL_ID = "rt_service_one";
    /**
     * Shared by all instances and pre-incremented in show(), so the first post uses 10001 and each
     * later one gets a new id. This lets notifications stack instead of replacing each other,
     * until the process restarts.
     */
    private static int NOTIFICATION_ID = 10000;

    private Context mContext;
    private CustomMessage mCustomMessage;
    private NotificationMessage mNotificationMessage;

    private NotificationManager mNotificationManager;
    private NotificationChannel mNotificationChannel;

    private String mContentTitle;
    private String mContentText;
    private String mSound;

    private Notification mNotification;

    public RtNotification(Context context, CustomMessage customMessage) {
        mContext = context;
        mCustomMessage = customMessage;
        analyzeMessage();
        init();
    }

    public RtNotification(Context context, NotificationMessage notificationMessage) {
        mContext = context;
        mNotificationMessage = notificationMessage;
        analyzeMessage();
        init();
    }

    private void init() {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; on older versions the builder's defaults and priority
        // below decide sound and heads-up behaviour instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上
            mNotificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    mContext.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            mNotificationChannel.enableLights(true);
            mNotificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }

        Intent actionIntent = new Intent(mContext, MainActivity.class);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with an identical intent means every notification reuses one matching
        // PendingIntent rather than getting its own.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, actionIntent, 0);

        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上
            builder = new NotificationCompat.Builder(mContext, mNotificationChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }

        mNotification = builder
                .setContentTitle(mContentTitle)
                .setContentText(mContentText)
                .setOnlyAlertOnce(true)   //仅第一次弹出，不重复弹
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                //按照默认声音，以及震荡
                .setDefaults(Notification.DEFAULT_ALL)
                //设置高优先级
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();
    }

    public void show() {
        mNotificationManager.notify(++NOTIFICATION_ID, mNotification);
    }

    public String getSound() {
        return mSound;
    }

    private void analyzeMessage() {
        // A NotificationMessage wins if both are set; with neither, title and text stay null. For
        // a custom message the same text serves as both title and body.
        if (mNotificationMessage != null) {
            mContentTitle = mNotificationMessage.notificationTitle;
            mContentText = mNotificationMessage.notificationContent;
        } else if (mCustomMessage != null) {
            mContentTitle = mCustomMessage.message;
            mContentText = mCustomMessage.message;
            if (!TextUtils.isEmpty(mCustomMessage.extra)) {
                try {
                    JSONObject extraJson = new JSONObject(mCustomMessage.extra);
                    // Example: extra {"sound":"ding"} gives mSound "ding". An extra of {} is
                    // skipped by the length check. With {"a":1}, getString throws, the exception
                    // is caught, and mSound stays null.
                    if (extraJson.length() > 0) {
                        mSound = extraJson.getString("sound");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
