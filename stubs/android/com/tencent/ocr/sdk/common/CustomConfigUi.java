// Stand-in for the Tencent OCR SDK (a camera and cloud recognition service that cannot be had
// here): the app's options for the camera screen. Kept as set; the stand-in shows no screen.
package com.tencent.ocr.sdk.common;

public class CustomConfigUi {
    public boolean isShowTitleBar = true;

    public CustomConfigUi() {
    }
}
