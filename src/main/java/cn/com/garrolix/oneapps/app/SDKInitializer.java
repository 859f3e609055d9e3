/*
 * Starts the push service, X5 web view core, crash reporting, local database and business-card
 * OCR, in that order, from one entry point called with the application context. Each step is its
 * own static method; OCR is skipped when its credentials are missing from manifest metadata.
 */
package cn.com.garrolix.oneapps.app;

import android.content.Context;

import cn.com.garrolix.oneapps.common.util.StringUtils;
import cn.com.garrolix.oneapps.common.util.AppUtils;
import cn.com.garrolix.oneapps.db.AppDatabase;
import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

public class SDKInitializer {
    /**
     * A static boolean defaulting to false, passed to the push SDK as its debug mode.
     */
    static boolean isDebug;

    public static void init(Context applicationContext) {
        initJPush(applicationContext);
        initX5WebView(applicationContext);
        initBugly(applicationContext);
        initDatabase(applicationContext);
        initOCR(applicationContext);
    }

    static void initJPush(Context applicationContext) {
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(applicationContext);
    }

    static void initX5WebView(Context applicationContext) {
        // These settings are handed to QbSdk before initX5Environment runs, and downloading the
        // core is allowed off Wi-Fi as well.
        Map<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(applicationContext, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                // 内核初始化完成，可能为系统内核，也可能为系统内核
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5内核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。

            }
        });
    }

    static void initBugly(Context applicationContext) {
        CrashReport.initCrashReport(applicationContext);
    }

    static void initDatabase(Context applicationContext) {
        AppDatabase.init(applicationContext);
    }

    static void initOCR(Context context) {
        String secretId = AppUtils.getMetadataValue(context, "OCR_SECRETID");
        String secretKey = AppUtils.getMetadataValue(context, "OCR_SECRETKEY");
        // Both values must be present; otherwise the OCR kit is left uninitialized without any
        // report.
        if (StringUtils.isNullOrEmpty(secretId) || StringUtils.isNullOrEmpty(secretKey)) {
            return;
        }

        // 3 * 60 * 1000 = 180,000 ms, or three minutes.
        int autoTimeout = 3 * 60 * 1000;
        OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;
        OcrType ocrType = OcrType.BusinessCardOCR;
        // Configured for business-card recognition in auto-with-manual detection mode.
        OcrSDKConfig ocrConfig = OcrSDKConfig.newBuilder(secretId, secretKey, null).ocrType(ocrType)
                .setAutoTimeout(autoTimeout)
                .setModeType(modeType).build();
        OcrSDKKit.getInstance().initWithConfig(context, ocrConfig);
    }
}
