/*
 * Runs process-wide setup at startup: it loads the auth and API base URLs from manifest metadata,
 * and initializes third-party SDKs only once the privacy agreement is accepted. It also installs a
 * global RxJava error handler and registers activity-result handling, and reapplies the app locale
 * whenever the configuration changes.
 */
package cn.com.garrolix.oneapps.app;

import android.app.Application;
import android.content.res.Configuration;

import cn.com.garrolix.oneapps.common.util.LanguageUtil;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.common.widget.activityresult.RTActivityResult;
import cn.com.garrolix.oneapps.common.util.AppUtils;
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;
import cn.com.garrolix.oneapps.webapi.BaseURL;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public class OneAppsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        String authUrl = AppUtils.getMetadataValue(this, "BASE_URL_AUTH");
        String apiUrl = AppUtils.getMetadataValue(this, "BASE_URL_API");

        BaseURL.setAuthURL(authUrl);
        BaseURL.setApiURL(apiUrl);

        boolean isPrivacyAgreed = ApplicationPreferences.isPrivacyAgreed(this);
        if (isPrivacyAgreed) {
            SDKInitializer.init(this.getApplicationContext());
        }

        // Errors RxJava cannot deliver are shown as a long toast of their message instead of going
        // to the default handler.
        RxJavaPlugins.setErrorHandler(throwable -> {
            ToastUtils.longToast(getApplicationContext(), throwable.getMessage());
        });

        RTActivityResult.register(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's own locale so a system configuration change does not replace it.
        LanguageUtil.updateConfiguration(this, LanguageUtil.getLocale(this));
    }
}
