/*
 * Wraps an AndroidX activity-result launcher that opens the scan screen through RTScanContract and
 * forwards the scanned text to a ScanListener. The constructor registers the launcher at once, so
 * the scanner must be created before the activity reaches STARTED, where registering throws.
 * setListener may be called later; a result that arrives with no listener is dropped.
 */
package cn.com.garrolix.oneapps.corelib.scan;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

/**
 * 扫码识别二维码
 *
 */
public class BarcodeScanner {
    ActivityResultLauncher<RTScanOptions> barcodeLauncher;
    ComponentActivity mActivity;

    private ScanListener mScanListener;

    public BarcodeScanner(ComponentActivity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        barcodeLauncher = mActivity.registerForActivityResult(new RTScanContract(), result -> {
            if (mScanListener != null) {
                mScanListener.onResult(result.getContents());
            }
        });
    }

    public void setListener(ScanListener listener) {
        mScanListener = listener;
    }

    /**
     * The flag travels in RTScanOptions and picks single or continuous scanning.
     */
    public void launch(boolean isSingleScan) {
        RTScanOptions options = new RTScanOptions(isSingleScan);
        barcodeLauncher.launch(options);
    }

    public interface ScanListener {
        void onResult(String qrCode);
    }
}
