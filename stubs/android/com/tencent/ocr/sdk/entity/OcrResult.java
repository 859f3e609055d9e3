// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): the base of the entity classes a recognition response is parsed into.
package com.tencent.ocr.sdk.entity;

public class OcrResult {
    public OcrResult() {
    }
}
