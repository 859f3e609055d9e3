/*
 * Chooses the app's locale: a saved language code wins, otherwise the system locale's code is
 * used, and any code outside the supported list falls back to US English.
 */
package cn.com.garrolix.oneapps;

import android.content.Context;

import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.common.util.LanguageUtil;
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleHelper {

    static final Locale DEFAULT_LOCALE = Locale.US;

    public static List<String> getSupportedLanguages() {
        // A new list is built on every call, holding the tags of Locale.US and simplified Chinese.
        List<String> localeList = new ArrayList<String>() {{
            add(DEFAULT_LOCALE.toLanguageTag());
            add(Locale.SIMPLIFIED_CHINESE.toLanguageTag());
        }};
        return localeList;
    }

    public static Locale getAppLocale(Context context) {
        String languageCode = ApplicationPreferences.getLanguageCode(context);
        if (StringUtils.isNullOrEmpty(languageCode)) {
            Locale systemLocale = LanguageUtil.getSystemLocale();
            languageCode = LanguageUtil.getLanguageCode(systemLocale);
        }

        // Exact string match against those tags; an unsupported code returns DEFAULT_LOCALE.
        if (getSupportedLanguages().contains(languageCode)) {
            return LanguageUtil.fromLanguageCode(languageCode);
        }
        return DEFAULT_LOCALE;
    }


}
