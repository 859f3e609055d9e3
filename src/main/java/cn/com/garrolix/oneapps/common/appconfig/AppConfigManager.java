/*
 * Keeps one process-wide AppConfig in a static field: getConfig returns it, creating a default one
 * if none is set, and setAppConfig replaces it and applies its primary theme colour to XPopup
 * dialogs.
 */
package cn.com.garrolix.oneapps.common.appconfig;

import android.graphics.Color;

import cn.com.garrolix.oneapps.common.util.StringUtils;

import com.lxj.xpopup.XPopup;

public class AppConfigManager {

    private static AppConfig appConfig;

    private AppConfigManager() {
    }

    public static AppConfig getConfig() {
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        return appConfig;
    }


    public static void setAppConfig(AppConfig appConfig) {
        AppConfigManager.appConfig = appConfig;
        setXPopup();
    }

    private static void setXPopup() {
        if (appConfig != null && !StringUtils.isNullOrEmpty(appConfig.getThemeColorPrimary())) {
            // Color.parseColor throws IllegalArgumentException on text it cannot read.
            int primaryColor = Color.parseColor(appConfig.getThemeColorPrimary());
            XPopup.setPrimaryColor(primaryColor);
        }
    }

}
