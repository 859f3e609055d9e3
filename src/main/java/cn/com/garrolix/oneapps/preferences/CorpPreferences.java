/*
 * Keeps the current corp id and a JSON snapshot of the Corp object in the "preferences.corp" file.
 * Corp is converted to JSON by JsonUtils on write and parsed back on read.
 */
package cn.com.garrolix.oneapps.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garrolix.oneapps.common.util.JsonUtils;
import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.model.Corp;

public class CorpPreferences {
   
    static final String PREFERENCES_NAME = "preferences.corp";
    static final String KEY_CORP_ID = "corpId";
    static final String KEY_CORP_INFO = "corpInfo";

    public static String getCorpId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Unlike the other getters here, this defaults to null, so callers must null-check before
        // using the id.
        return sharedPreferences.getString(KEY_CORP_ID, null);
    }

    public static void setCorpId(Context context, String corpId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CORP_ID, corpId);
        editor.apply();
    }
    
    public static Corp getCorp(Context context) {
    	String corpJson = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_CORP_INFO, "");
    	// Both a missing key (default "") and an empty stored string give null rather than a parse
    	// attempt.
    	if (StringUtils.isNullOrEmpty(corpJson)) {
    		return null;
    	} else {
    		return JsonUtils.fromJson(corpJson, Corp.class);
    	}
    }

    public static void setCorp(Context context, Corp corp) {
    	// A null corp is ignored, so this method cannot clear a stored corp; the previous JSON
    	// stays in place.
    	if (corp == null) return;
        String corpJson = JsonUtils.toJsonString(corp);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CORP_INFO, corpJson);
        editor.apply();
    }
}
