// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): the kind of document to recognise.
package com.tencent.ocr.sdk.common;

public enum OcrType {
    BusinessCardOCR
}
