package cn.com.garrolix.oneapps.common.ocr;

/**
 * Receives the outcome of a recognition.
 *
 * @param <T> the result the recognised text was mapped into
 */
public interface OcrResultListener<T> {
    void onProcessSucceed(T result);

    void onProcessFailed(String errorCode, String message, String reqId);
}
