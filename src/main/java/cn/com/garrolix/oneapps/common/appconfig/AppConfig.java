/*
 * Holds app-wide settings that Gson maps from JSON using the dotted keys in each @SerializedName,
 * and that Java serialization can carry because the class is Serializable. Every setting is kept
 * as a String, so flags hold "true" or "false" text and callers must parse them. Fields given
 * initial values keep them when Gson builds the object through the implicit no-arg constructor and
 * the JSON lacks that key; the others stay null. Only the login expiry has a typed accessor, which
 * turns its text into an int.
 */
package cn.com.garrolix.oneapps.common.appconfig;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable {
    /**
     * Gson reads the dots in these names literally, not as nesting, so the JSON needs a top-level
     * member named exactly "system.useragreement.url".
     */
    @SerializedName(value = "system.useragreement.url")
    private String systemUserAgreementUrl;

    @SerializedName(value = "system.privacypolicies.url")
    private String systemPrivacyPoliciesUrl;
    /**
     * 图片水印
     */
    @SerializedName(value = "global.photo.watermark")
    private String globalPhotoWatermark;
    /**
     * 主题颜色
     */
    @SerializedName(value = "theme.color.primary")
    private String themeColorPrimary;
    /**
     * 离线模式
     */
    @SerializedName(value = "global.offline")
    private String isOfflineEnable;
    /**
     * 是否支持多语言
     */
    @SerializedName(value = "global.i18n")
    private String supportMultiLanguage = String.valueOf(true);
    /**禁用截屏*/
    @SerializedName(value = "global.disablescreenshot")
    private String disableScreenshot = String.valueOf(false);
    /**全局登录加密*/
    @SerializedName(value = "global.login.forceencrypt")
    private String loginForceEncrypt = String.valueOf(false);
    /**登录记住密码*/
    @SerializedName(value = "global.login.rememberpassword")
    private String rememberPassword = String.valueOf(true);
    /**登录过期时间*/
    @SerializedName(value = "global.login.expirestime")
    private String loginExpiresTime = null;
    /**app图标自定义*/
    @SerializedName(value = "global.theme.appicon")
    private String appLauncherIcon = String.valueOf(false);

    public String getSystemUserAgreementUrl() {
        return systemUserAgreementUrl;
    }

    public void setSystemUserAgreementUrl(String systemUserAgreementUrl) {
        this.systemUserAgreementUrl = systemUserAgreementUrl;
    }

    public String getSystemPrivacyPoliciesUrl() {
        return systemPrivacyPoliciesUrl;
    }

    public void setSystemPrivacyPoliciesUrl(String systemPrivacyPoliciesUrl) {
        this.systemPrivacyPoliciesUrl = systemPrivacyPoliciesUrl;
    }

    public String getGlobalPhotoWatermark() {
        return globalPhotoWatermark;
    }

    public void setGlobalPhotoWatermark(String globalPhotoWatermark) {
        this.globalPhotoWatermark = globalPhotoWatermark;
    }

    public String getThemeColorPrimary() {
        return themeColorPrimary;
    }

    public void setThemeColorPrimary(String themeColorPrimary) {
        this.themeColorPrimary = themeColorPrimary;
    }

    /**
     * Null unless set, since this field has no initial value, unlike the other flags.
     */
    public String getIsOfflineEnable() {
        return isOfflineEnable;
    }

    public void setIsOfflineEnable(String isOfflineEnable) {
        this.isOfflineEnable = isOfflineEnable;
    }

    /**
     * Defaults to the text "true"; callers get a String, not a boolean.
     */
    public String getSupportMultiLanguage() {
        return supportMultiLanguage;
    }

    public void setSupportMultiLanguage(String supportMultiLanguage) {
        this.supportMultiLanguage = supportMultiLanguage;
    }

    public String getDisableScreenshot() {
        return disableScreenshot;
    }

    public void setDisableScreenshot(String disableScreenshot) {
        this.disableScreenshot = disableScreenshot;
    }

    public String getLoginForceEncrypt() {
        return loginForceEncrypt;
    }

    public void setLoginForceEncrypt(String loginForceEncrypt) {
        this.loginForceEncrypt = loginForceEncrypt;
    }

    public String getRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(String rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    /**
     * Returns the raw text; getLoginExpiresTimeHours gives it as a number.
     */
    public String getLoginExpiresTime() {
        return loginExpiresTime;

    }
    /**
     * Parses the expiry text as a whole number, e.g. "12" gives 12, while null, "", "abc" or "1.5"
     * give 0, so 0 also stands for an unset or unreadable value.
     */
    public int getLoginExpiresTimeHours() {
        int loginOutTime = 0;
        try {
            if (!TextUtils.isEmpty(loginExpiresTime)) {
                loginOutTime = Integer.parseInt(loginExpiresTime);
            }
            return loginOutTime;
        } catch (NumberFormatException e) {
            // The parse failure is only logged; control falls through to return 0.
            e.printStackTrace();
        }
        return 0;
    }
    public void setLoginExpiresTime(String loginExpiresTime) {
        this.loginExpiresTime = loginExpiresTime;
    }

    public String getAppLauncherIcon() {
        return appLauncherIcon;
    }

    public void setAppLauncherIcon(String appLauncherIcon) {
        this.appLauncherIcon = appLauncherIcon;
    }
}
