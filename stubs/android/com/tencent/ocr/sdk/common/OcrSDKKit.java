// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): keeps the config it is initialised with, and on a recognition request keeps the app's
// listener where the SDK's result decoding (com.tencent.ocr.sdk.utils.ResultOcrEntityUtil) reads
// it. The camera and the cloud service are a device, so nothing more happens by itself: the
// service's JSON response reaches the app when ResultOcrEntityUtil.doDecodeResultString(...) is
// called with it, as the SDK would.
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.tencent.ocr.sdk.entity.OcrResult;

public class OcrSDKKit {

    private static final OcrSDKKit INSTANCE = new OcrSDKKit();

    private Context context;
    private OcrSDKConfig config;

    private OcrSDKKit() {
    }

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public synchronized void initWithConfig(Context context, OcrSDKConfig config) {
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
    }

    /**
     * Starts a recognition: the listener is kept until a result or failure has been delivered to
     * it. The result is parsed into entityClass by ResultOcrEntityUtil.
     */
    public <T extends OcrResult> void startProcessOcrResultEntity(Activity activity, OcrType ocrType,
                                                                 CustomConfigUi customConfigUi,
                                                                 Class<T> entityClass,
                                                                 ISdkOcrEntityResultListener<T> listener) {
        com.tencent.ocr.sdk.common.a.a_2.a.c_3 = listener;
    }
}
