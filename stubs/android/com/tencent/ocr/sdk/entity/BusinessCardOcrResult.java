// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): the business-card recognition response. Parsed with Gson from the service's JSON:
// {"BusinessCardInfos": [{"Name": "姓名", "Value": "张三"}, {"Name": "手机", "Value": "13800000000"}]}
// (other members of the response are ignored).
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusinessCardOcrResult extends OcrResult {
    @SerializedName("BusinessCardInfos")
    private List<BusinessCardItems> businessCardInfos;

    /** The recognised fields; null when the response has none. */
    public List<BusinessCardItems> getBusinessCardInfos() {
        return businessCardInfos;
    }
}
