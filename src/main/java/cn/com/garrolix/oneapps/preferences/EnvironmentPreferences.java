/*
 * Saves the selected Environment as JSON in the "preferences.environment" file and reads it back,
 * returning null when nothing has been stored.
 */
package cn.com.garrolix.oneapps.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garrolix.oneapps.common.util.JsonUtils;
import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.model.Environment;

public class EnvironmentPreferences {
	
	static final String PREFERENCES_NAME = "preferences.environment";
	static final String KEY_ENVIRONMENT_INFO = "environmentInfo";

	public static void setEnvironment(Context context, Environment environment) {
		// Null input returns before touching storage, so the stored environment is never cleared
		// through this method.
		if (environment == null) return;
        String environmentJson = JsonUtils.toJsonString(environment);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ENVIRONMENT_INFO, environmentJson);
        editor.apply();
	}
	
	public static Environment getEnvironment(Context context) {
		String environmentJson = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ENVIRONMENT_INFO, "");
		// An unset key reads as "" here, which maps to null instead of being passed to the JSON
		// parser.
		if (StringUtils.isNullOrEmpty(environmentJson)) {
			return null;
		} else {
			return JsonUtils.fromJson(environmentJson, Environment.class);
		}
	}
}
