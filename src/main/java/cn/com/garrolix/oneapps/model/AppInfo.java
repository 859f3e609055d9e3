/*
 * App name, branding, default environment and configuration sections.
 */
package cn.com.garrolix.oneapps.model;

import cn.com.garrolix.oneapps.common.appconfig.AppConfig;
import cn.com.garrolix.oneapps.webapi.BaseURL;

public class AppInfo {
    public String name;
    public String appLogo;

    public Environment defaultEnvironment;

    public AppConfig appParameters;
    public AppConfig theme;

    public String getAppLogoUrl() {
        // The URL is the API base plus /api/files/ plus the stored id, so id abc gives
        // base/api/files/abc.
        return BaseURL.getApiURL() + "/api/files/" + appLogo;
    }
}
