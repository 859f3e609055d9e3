package cn.com.garrolix.oneapps.model;

import cn.com.garrolix.oneapps.corelib.theme.AppTheme;
import cn.com.garrolix.oneapps.corelib.theme.Theme;
import cn.com.garrolix.oneapps.webapi.BaseURL;

public class AppInfo {
    public String name;
    public String appLogo;

    public Environment defaultEnvironment;

    public AppTheme appParameters;
    public Theme theme;

    /**
     * Built from the current API base at call time, e.g. base B and logo id 42 give
     * B/api/files/42.
     */
    public String getAppLogoUrl() {
        return BaseURL.getApiURL() + "/api/files/" + appLogo;
    }
}
