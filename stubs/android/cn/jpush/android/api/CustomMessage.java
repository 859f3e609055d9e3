// Stand-in for the JPush Android SDK (a push service that cannot be had here): a custom
// (pass-through) message as the service hands it to the app's receiver. Public fields, so a test
// can build one the way the service would.
package cn.jpush.android.api;

public class CustomMessage {
    /** The message text. */
    public String message;
    /** Extra key/values sent with the message, as a JSON object string. */
    public String extra;

    public CustomMessage() {
    }

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
