/*
 * Starts the scanning contract from an activity and passes the scanned text to one listener. The
 * launcher is registered in the constructor, so the object has to be built while the activity is
 * being set up, before it is started. launch opens the scanner, and the callback later delivers
 * the contents. If no listener is set when a result comes back, the result is dropped.
 */
package cn.com.garrolix.oneapps.barcodescanner;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

public class BarcodeScanner {

    ComponentActivity mActivity;

    ActivityResultLauncher<RTScanOptions> barcodeLauncher;

    private ScanListener mScanListener;

    public BarcodeScanner(ComponentActivity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        // The callback reads the listener when the result arrives, so setListener may be called
        // after this registration.
        barcodeLauncher = mActivity.registerForActivityResult(new RTScanContract(),
                result -> {
                    if (mScanListener != null) {
                        mScanListener.onResult(result.getContents());
                    }
                });
    }

    public interface ScanListener {
        void onResult(String s);
    }

    public void setListener(ScanListener listener) {
        mScanListener = listener;
    }

    /**
     * isSingleScan goes into the options sent to the contract; it selects single or continuous
     * scanning.
     */
    public void launch(boolean isSingleScan) {
        barcodeLauncher.launch(new RTScanOptions(isSingleScan));
    }

}
