/*
 * String keys and action names for intents, bundles and stored settings that the app's screens
 * share, plus the login type values. The extras and keys are fixed, but the three login type
 * fields are not final, and LOGIN_TYPE_NONE holds null.
 */
package cn.com.garrolix.oneapps.app;

public class Constants {
    public static final String CHECK_APP_UPDATE = "check_app_update";
    public static final String EXTRA_BUNDLE = "extra_bundle";
    public static final String ACTION_BACK_TO_HOME = "action_back_to_home";

    //Offline mode
    public static final String IS_OFFLINE_MODE = "is_offline_mode";

    /**
     * Intent extra keys for a user name and a password.
     */
    public static final String EXTRA_USER_NAME = "extra_user_name";
    public static final String EXTRA_PASSWORD = "extra_password";

    //Notification
    public static final String ACTION_DIRECT_TO_NOTIFICATION = "action_direct_to_notification";
    public static final String KEY_HOME_URL = "key_home_url";
    public static final String KEY_NOTIFICATION_MESSAGE = "key_notification_message";

    public static final String KEY_RT_INTENT_ACTION = "key_rt_intent_action";

    //Login types
    public static String LOGIN_TYPE_COMMON = "common";
    public static String LOGIN_TYPE_WXWORK = "wxwork";
    /**
     * Because this is null, compare login types with == or with the other value first; calling
     * equals on this field would throw.
     */
    public static String LOGIN_TYPE_NONE = null;
}
