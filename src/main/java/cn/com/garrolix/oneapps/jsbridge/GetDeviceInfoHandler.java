/*
 * Answers the page's device query at once, without reading its input. It reports the running
 * environment's URL, the brand and model, the TENANT_APPID manifest value, the stored corp id, the
 * user's real name, the app version name and the SDK level, then calls onSuccess.
 */
package cn.com.garrolix.oneapps.jsbridge;

import android.os.Build;

import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.util.AppUtils;
import cn.com.garrolix.oneapps.common.util.Utils;
import cn.com.garrolix.oneapps.preferences.CorpPreferences;
import cn.com.garrolix.oneapps.webview.callback.Callback;
import cn.com.garrolix.oneapps.webview.handler.AbstractBridgeHandler;

public class GetDeviceInfoHandler extends AbstractBridgeHandler<GetDeviceInfoHandler.InputParameter,
        GetDeviceInfoHandler.OutputParameter> {

    public static final String HANDLER_NAME = "getPhoneInformation";

    public GetDeviceInfoHandler() {
    }

    @Override
    public Class<GetDeviceInfoHandler.InputParameter> getInputParameterType() {
        return InputParameter.class;
    }

    @Override
    public void handle(InputParameter inputParameter, Callback<OutputParameter> callback) {
        OutputParameter parameter = new OutputParameter();

        // baseUrl and userName stay null when no environment or user is set.
        if(RunningObj.environment != null){
            parameter.baseUrl = RunningObj.environment.url;
        }

        // Brand and model are joined with no separator, e.g. brand Acme and model X1 give
        // android:AcmeX1.
        parameter.deviceType = "android" + ":" + Build.BRAND + Build.MODEL;

        parameter.appId = AppUtils.getMetadataValue(Utils.getApp(), "TENANT_APPID");
        parameter.tenantCode = CorpPreferences.getCorpId(Utils.getApp());

        if(RunningObj.user != null) {
            parameter.userName = RunningObj.user.realName;
        }

        parameter.appVersion = AppUtils.getAppVersionName();
        // The API level as text, e.g. 33, not the release name.
        parameter.osVersion = String.valueOf(Build.VERSION.SDK_INT);

        callback.onSuccess(parameter);
    }

    static class InputParameter  {
    }

    static class OutputParameter{
        public String baseUrl;

        public String deviceType;

        public String appId;

        public String tenantCode;

        public String userName;

        public String appVersion;

        public String osVersion;
    }
}
