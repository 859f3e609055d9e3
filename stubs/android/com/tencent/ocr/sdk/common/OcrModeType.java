// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): how the camera screen takes its picture.
package com.tencent.ocr.sdk.common;

public enum OcrModeType {
    OCR_DETECT_AUTO_MANUAL
}
