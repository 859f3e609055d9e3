// Stand-in for the JPush Android SDK (a push service that cannot be had here): hands the app's
// receiver the alias results the service would deliver; push is never stopped, as the app never
// stops it. No connection, no notifications, no other behaviour.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.List;

public class JPushInterface {

    /** The action the app's receiver is declared for in its manifest. */
    private static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return false;
    }

    /**
     * Tells the app's receiver, on the main thread, that the alias was set
     * (error code 0, this alias and sequence).
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        deliverAliasResult(context, new JPushMessage(0, newAlias, sequence));
    }

    /**
     * Tells the app's receiver, on the main thread, that the alias was deleted
     * (error code 0, no alias, this sequence).
     */
    public static void deleteAlias(Context context, int sequence) {
        deliverAliasResult(context, new JPushMessage(0, null, sequence));
    }

    /**
     * Finds the receiver the app's manifest declares for the service's action and, on the main
     * thread, hands a new instance of it the result. Does nothing if there is none.
     */
    private static void deliverAliasResult(Context context, JPushMessage message) {
        Intent intent = new Intent(ACTION_RECEIVER_MESSAGE);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers =
                context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null) {
            return;
        }
        for (ResolveInfo info : receivers) {
            ActivityInfo receiverInfo = info.activityInfo;
            if (receiverInfo == null || receiverInfo.name == null) {
                continue;
            }
            String className = receiverInfo.name.startsWith(".")
                    ? context.getPackageName() + receiverInfo.name
                    : receiverInfo.name;
            final JPushMessageReceiver receiver;
            try {
                Class<?> type = Class.forName(className, true, context.getClassLoader());
                if (!JPushMessageReceiver.class.isAssignableFrom(type)) {
                    continue;
                }
                receiver = (JPushMessageReceiver) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                continue;
            }
            new Handler(Looper.getMainLooper()).post(
                    () -> receiver.onAliasOperatorResult(context, message));
            return;
        }
    }
}
