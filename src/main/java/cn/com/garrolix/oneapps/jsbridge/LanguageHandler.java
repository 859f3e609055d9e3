/*
 * One class serves both language calls, picked by the function name given to the constructor.
 * getLanguage answers with the stored language code, or the system locale's code when none is
 * saved. setLanguage applies a supported code, or the default locale's tag in its place, to the
 * context, and saves it.
 */
package cn.com.garrolix.oneapps.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import cn.com.garrolix.oneapps.common.util.LogUtils;
import cn.com.garrolix.oneapps.common.util.LanguageUtil;
import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;
import cn.com.garrolix.oneapps.webview.callback.Callback;
import cn.com.garrolix.oneapps.webview.handler.AbstractBridgeHandler;

public class LanguageHandler extends AbstractBridgeHandler<LanguageHandler.InputParameter, LanguageHandler.OutputParameter> {
    public static final String GET_LANGUAGE = "getLanguage";
    public static final String SET_LANGUAGE = "setLanguage";
    /**
     * Fixed for each instance; any name other than the two constants makes handle return without
     * calling the callback.
     */
    private String mFunctionName;
    public Context mContext;

    public LanguageHandler(Context context, String functionName) {
        super();
        mContext = context;
        mFunctionName = functionName;
    }

    @Override
    public Class<InputParameter> getInputParameterType() {
        return InputParameter.class;
    }

    @Override
    public void handle(InputParameter inputParameter, Callback<OutputParameter> callback) {
        if (GET_LANGUAGE.equals(mFunctionName)) {
            String languageCode = ApplicationPreferences.getLanguageCode(mContext);
            // An empty stored value means no language has been saved yet.
            if (StringUtils.isNullOrEmpty(languageCode)) {
                languageCode = LanguageUtil.getLanguageCode(LanguageUtil.getSystemLocale());
            }
            OutputParameter parameter = new OutputParameter();
            parameter.locale = languageCode;
            callback.onSuccess(parameter);
            LogUtils.d("GetLanguageHandler-->handle---languageCode: " + languageCode);
        } else if (SET_LANGUAGE.equals(mFunctionName)) {
            // Null input or an empty code is an error, and the locale is left unchanged.
            if (inputParameter == null || TextUtils.isEmpty(inputParameter.languageCode)) {
                callback.onError(-1, "Set app native language failed.");
                return;
            }
            String languageTag = inputParameter.languageCode;
            // An unsupported code is not rejected: DEFAULT_LOCALE's tag replaces it and is what
            // gets applied and saved.
            if (LanguageUtil.isSupport(inputParameter.languageCode)) {
                languageTag = inputParameter.languageCode;
            } else {
                languageTag = LanguageUtil.DEFAULT_LOCALE.toLanguageTag();
            }
            Locale locale = LanguageUtil.fromLanguageCode(languageTag);
            LanguageUtil.setLanguage(mContext, locale);
            // The tag actually applied is saved, so a later getLanguage returns it.
            ApplicationPreferences.setLanguageCode(mContext, languageTag);
            OutputParameter parameter = new OutputParameter();
            // Success carries an empty OutputParameter, with locale left null.
            callback.onSuccess(parameter);
        }
    }


    static class InputParameter {
        public String languageCode;
    }

    static class OutputParameter {
        public String locale;
    }
}
