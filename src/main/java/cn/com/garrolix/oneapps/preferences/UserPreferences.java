/*
 * Holds per-user state in the "preferences.user" file: logout status, whether the JSON push alias
 * was set, and the login username, password and remember-password flag. Each getter opens the file
 * and returns one key with its own default. Each setter writes one key with apply(). Boolean
 * defaults differ by key.
 */
package cn.com.garrolix.oneapps.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息存储
 * <p/>
 */
public class UserPreferences {

	static final String PREFERENCES_NAME = "preferences.user";
	/**
	 * The defaults matter: logout reads true when unset, while push-registered and
	 * remember-password read false.
	 */
	static final String KEY_LOGOUT = "isLogout";
	static final String KEY_PUSH_REGISTERED = "isPushRegistered";

	static final String KEY_USERNAME = "username";
	static final String KEY_PASSWORD = "password";
	static final String KEY_REMEMBER_PASSWORD = "rememberPassword";

	/**
	 * 设置账号退出状态
	 *
	 * @param context
	 * @param logout
	 */
	public static void setLogout(Context context, boolean logout) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// apply() writes asynchronously. The in-memory value is visible to isLogout right away,
		// even before the disk write completes.
		editor.putBoolean(KEY_LOGOUT, logout);
		editor.apply();
	}

	/**
	 * 获取账号退出状态
	 *
	 * @param context
	 * @return
	 */
	public static boolean isLogout(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Defaulting to true means a user who has never logged in is treated as logged out.
		return sharedPreferences.getBoolean(KEY_LOGOUT, true);
	}

	/**
	 * 设置是否已注册极光推送
	 *
	 * @param context
	 * @param value
	 */
	public static void setPushRegistered(Context context, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// MessageReceiver calls this after a JPush alias operation succeeds. It stores true only
		// if the returned alias is non-empty.
		editor.putBoolean(KEY_PUSH_REGISTERED, value);
		editor.apply();
	}

	/**
	 * 获取是否已注册极光推送
	 *
	 * @param context
	 * @return
	 */
	public static boolean isPushRegistered(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Stays false until an alias operation reports success, so callers can use it to decide
		// whether to set the alias again.
		return sharedPreferences.getBoolean(KEY_PUSH_REGISTERED, false);
	}

	/**
	 * 设置用户名
	 * @param context
	 * @param username
	 */
	public static void setUsername(Context context, String username) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_USERNAME, username);
		editor.apply();
	}

	/**
	 * 获取用户名
	 * @param context
	 * @return
	 */
	public static String getUsername(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Returns "" rather than null when no username was saved, so the value can go straight
		// into a text field.
		return sharedPreferences.getString(KEY_USERNAME, "");
	}

	/**
	 * 设置密码
	 * @param context
	 * @param password
	 */
	public static void setPassword(Context context, String password) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_PASSWORD, password);
		editor.apply();
	}

	/**
	 * 获取密码
	 * @param context
	 * @return
	 */
	public static String getPassword(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Like the username, this defaults to "" when nothing was stored.
		return sharedPreferences.getString(KEY_PASSWORD, "");
	}

	/**
	 * 设置是否记住密码
	 * @param context
	 * @param remember
	 */
	public static void setRememberPassword(Context context, boolean remember) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_REMEMBER_PASSWORD, remember);
		// Only the flag is stored here. Saving or clearing the password itself is done separately
		// through setPassword.
		editor.apply();
	}

	/**
	 * 获取是否记住密码
	 * @param context
	 * @return
	 */
	public static boolean isRememberPassword(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// False by default, so a saved password is not treated as remembered unless this flag was
		// set explicitly.
		return sharedPreferences.getBoolean(KEY_REMEMBER_PASSWORD, false);
	}
}
