package cn.com.garrolix.oneapps.corp;

import android.content.Context;

import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.appconfig.AppConfigManager;
import cn.com.garrolix.oneapps.common.util.AppUtils;
import cn.com.garrolix.oneapps.model.AppInfo;
import cn.com.garrolix.oneapps.model.Corp;
import cn.com.garrolix.oneapps.model.Environment;
import cn.com.garrolix.oneapps.preferences.CorpPreferences;
import cn.com.garrolix.oneapps.preferences.EnvironmentPreferences;
import cn.com.garrolix.oneapps.webapi.AccessTokenHelper;
import cn.com.garrolix.oneapps.webapi.ApiHelper;

/**
 * Loads the corp (tenant) and its environment into RunningObj and the preferences. Blocking: call
 * it off the main thread.
 */
public class CorpService {
    Context context;

    public CorpService(Context context) {
        this.context = context;
    }

    /**
     * Gets the tenant token and the app info from the portal. The environment chosen earlier stays
     * while the tenant still offers it; otherwise the app's default environment is used.
     */
    public void initialize(String corpId) throws Exception {
        String appId = AppUtils.getMetadataValue(context, "TENANT_APPID");
        AccessTokenHelper.createAccessToken(corpId, appId);
        AppInfo appInfo = ApiHelper.getAppInfo();

        if (appInfo.appParameters != null) {
            AppConfigManager.setAppConfig(appInfo.appParameters);
        }

        Corp corp = new Corp();
        corp.name = appInfo.name;
        corp.logo = appInfo.getAppLogoUrl();
        CorpPreferences.setCorp(context, corp);

        Environment environment = appInfo.defaultEnvironment;
        Environment localEnvironment = EnvironmentPreferences.getEnvironment(context);
        if (localEnvironment != null && (environment == null
                || !localEnvironment.environmentId.equals(environment.environmentId))) {
            for (Environment item : ApiHelper.getEnvironmentList()) {
                if (localEnvironment.environmentId.equals(item.environmentId)) {
                    environment = item;
                }
            }
        }
        EnvironmentPreferences.setEnvironment(context, environment);

        RunningObj.environment = environment;
        RunningObj.corp = corp;
    }

    /**
     * Restores the corp and environment saved by the last successful initialize, without network.
     */
    public void initializeByLocal() {
        Corp corp = CorpPreferences.getCorp(context);
        RunningObj.corp = corp != null ? corp : new Corp();
        RunningObj.environment = EnvironmentPreferences.getEnvironment(context);
    }
}
