/*
 * Stores app-wide settings in the "preferences.application" SharedPreferences file: whether the
 * privacy agreement was accepted, and the chosen language code. Each getter opens the file and
 * reads one key with a fixed default. Each setter writes one key through an Editor.
 */
package cn.com.garrolix.oneapps.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序信息
 * <p/>
 */
public class ApplicationPreferences {

    static final String PREFERENCES_NAME = "preferences.application";

    static final String KEY_PRIVACY_AGREED = "isPrivacyAgreed";
    static final String KEY_LANGUAGE_CODE = "languageCode";

    /**
     * 是否同意隐私协议
     *
     * @param context
     * @return
     */
    public static boolean isPrivacyAgreed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // False until setPrivacyAgreed(context, true) has been called, so a fresh install counts
        // as not agreed.
        return sharedPreferences.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    /**
     * 设置是否同意隐私协议
     *
     * @param context
     * @param privacyAgreed
     */
    public static void setPrivacyAgreed(Context context, boolean privacyAgreed) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_PRIVACY_AGREED, privacyAgreed);
        // apply() updates the in-memory copy at once and writes to disk in the background, so an
        // isPrivacyAgreed call right after sees the new value.
        editor.apply();
    }

    /**
     * 设置用户选择的语言代码
     * <p/>
     * 为空时使用系统默认语言
     *
     * @param context
     * @param languageCode
     */
    public static void setLanguageCode(Context context, String languageCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Per SharedPreferences, putting null removes the key, so a later getLanguageCode returns
        // "" again.
        editor.putString(KEY_LANGUAGE_CODE, languageCode);
        editor.apply();
    }

    /**
     * 获取用户选择的语言代码
     * <p/>
     * 获取到的语言代码为空时，表示跟随系统语言
     *
     * @param context
     * @return
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The "" default keeps callers from getting null when no language was ever saved.
        return sharedPreferences.getString(KEY_LANGUAGE_CODE, "");
    }
}
