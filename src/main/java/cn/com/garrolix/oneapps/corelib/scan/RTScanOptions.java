/*
 * Scan options that open RTCaptureActivity and pass it an "isSingle" boolean extra chosen by the
 * caller.
 */
package cn.com.garrolix.oneapps.corelib.scan;

import com.journeyapps.barcodescanner.ScanOptions;

public class RTScanOptions extends ScanOptions {

    public RTScanOptions(boolean isSingle) {
        addExtra("isSingle", isSingle);
    }

    @Override
    protected Class<?> getDefaultCaptureActivity() {
        return RTCaptureActivity.class;
    }

}
