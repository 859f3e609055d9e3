// Stand-in for the JPush Android SDK (a push service that cannot be had here): a notification as
// the service hands it to the app's receiver. Public fields, so a test can build one the way the
// service would.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    /** Extra key/values sent with the notification, as a JSON object string. */
    public String notificationExtras;

    public NotificationMessage() {
    }
}
