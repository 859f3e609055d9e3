// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): a vehicle identification number picked from general recognition, with the request it came
// from. JSON shape, if parsed with Gson: {"Vin": "LSVAB4BR0EN123456", "RequestId": "..."}
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

public class VinOcrResult extends OcrResult {
    @SerializedName("Vin")
    private String vin;
    @SerializedName("RequestId")
    private String requestId;

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
