package cn.com.garrolix.oneapps.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import cn.com.garrolix.oneapps.LocaleHelper;

import java.util.Locale;

/**
 * App language helpers. Language codes are BCP-47 tags of language and region, such as "en-US"
 * and "zh-CN", the form {@link LocaleHelper#getSupportedLanguages()} holds. The user's choice is
 * stored by others in ApplicationPreferences; nothing is stored here.
 */
public class LanguageUtil {

    /**
     * The language used when neither the stored nor the system language is supported. Same as
     * LocaleHelper's default.
     */
    public static final Locale DEFAULT_LOCALE = Locale.US;

    private LanguageUtil() {
    }

    /**
     * The device's primary locale, unaffected by any locale applied to the app.
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = configuration.getLocales();
            if (!locales.isEmpty()) {
                return locales.get(0);
            }
        } else if (configuration.locale != null) {
            return configuration.locale;
        }
        return Locale.getDefault();
    }

    /**
     * Language and region as a BCP-47 tag: Locale.US gives "en-US", Locale.SIMPLIFIED_CHINESE
     * gives "zh-CN". Script and variant are dropped, so "zh-Hans-CN" also gives "zh-CN". A locale
     * without a region gives the language alone ("en").
     */
    public static String getLanguageCode(Locale locale) {
        if (locale == null) {
            return DEFAULT_LOCALE.toLanguageTag();
        }
        return new Locale(locale.getLanguage(), locale.getCountry()).toLanguageTag();
    }

    /**
     * Parses a BCP-47 tag ("_" is accepted in place of "-"). Null or empty gives DEFAULT_LOCALE.
     */
    public static Locale fromLanguageCode(String languageCode) {
        if (languageCode == null || languageCode.trim().isEmpty()) {
            return DEFAULT_LOCALE;
        }
        return Locale.forLanguageTag(languageCode.trim().replace('_', '-'));
    }

    /**
     * True when the code is exactly one of {@link LocaleHelper#getSupportedLanguages()}.
     */
    public static boolean isSupport(String languageCode) {
        return languageCode != null && LocaleHelper.getSupportedLanguages().contains(languageCode);
    }

    /**
     * The locale the app should use: the stored choice when supported, else the system one when
     * supported, else DEFAULT_LOCALE.
     */
    public static Locale getLocale(Context context) {
        return LocaleHelper.getAppLocale(context);
    }

    /**
     * Wraps a base context so its resources use {@link #getLocale(Context)}. Meant for
     * attachBaseContext of activities and the application.
     */
    public static Context attachBaseContext(Context context) {
        Locale locale = getLocale(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        setLocale(configuration, locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Applies the locale to the context's resources and makes it the JVM default.
     */
    @SuppressWarnings("deprecation")
    public static void updateConfiguration(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        setLocale(configuration, locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.setDefault(new LocaleList(locale));
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Applies the locale to the application context only: an activity's resources are shared with
     * later activities created in the language it shows now, which would then get this one.
     * Activities already showing keep their text until they are recreated.
     */
    public static void setLanguage(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        updateConfiguration(context.getApplicationContext(), locale);
    }

    private static void setLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }
    }
}
