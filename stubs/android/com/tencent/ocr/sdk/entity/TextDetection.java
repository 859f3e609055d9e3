// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): one line of text found by general recognition. JSON shape (parsed with Gson):
// {"DetectedText": "LSVAB4BR0EN123456"}
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

public class TextDetection {
    @SerializedName("DetectedText")
    private String detectedText;

    public String getDetectedText() {
        return detectedText;
    }
}
