// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): the general text recognition response, from which a VIN is picked. Parsed with Gson from
// the service's JSON:
// {"TextDetections": [{"DetectedText": "..."}, ...], "RequestId": "..."}
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneraResultEntry {
    @SerializedName("TextDetections")
    private List<TextDetection> textDetections;
    @SerializedName("RequestId")
    private String requestId;

    public List<TextDetection> getTextDetections() {
        return textDetections;
    }

    public String getRequestId() {
        return requestId;
    }
}
