// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): how a recognition result, parsed into the entity class the app asked for, or a failure
// reaches the app.
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrResult;

public interface ISdkOcrEntityResultListener<T extends OcrResult> {
    void onProcessSucceed(T result, String reqId);

    void onProcessFailed(String errorCode, String message, String reqId);
}
