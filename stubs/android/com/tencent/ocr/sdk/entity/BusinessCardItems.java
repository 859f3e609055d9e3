// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): one recognised field of a business card, a label and its text. JSON shape (parsed with
// Gson): {"Name": "姓名", "Value": "张三"}
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

public class BusinessCardItems {
    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
