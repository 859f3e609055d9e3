// Stand-in for the JPush Android SDK (a push service that cannot be had here): the result of an
// alias operation, as the service hands it to the app's receiver.
package cn.jpush.android.api;

public class JPushMessage {
    private final int errorCode;
    private final String alias;
    private final int sequence;

    /**
     * @param errorCode 0 when the operation succeeded
     * @param alias     the alias now set, or null after a delete
     * @param sequence  the sequence number the app passed with the operation
     */
    public JPushMessage(int errorCode, String alias, int sequence) {
        this.errorCode = errorCode;
        this.alias = alias;
        this.sequence = sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }
}
