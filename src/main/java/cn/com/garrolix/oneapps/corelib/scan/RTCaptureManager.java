package cn.com.garrolix.oneapps.corelib.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.garrolix.oneapps.corelib.scan.view.RTDecoratedBarcodeView;

import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

/**
 * The capture lifecycle of RTCaptureActivity, on zxing's CaptureManager (camera permission,
 * orientation lock, inactivity timer, result intent). Every decoded code goes to the activity's
 * callback, which hands it back through barcodeResult: a single scan returns the code and
 * finishes; a continuous scan beeps and reads on after a short rest, so a code held in front of
 * the camera counts once per rest. A picture's text and the continuous list (JSON) are returned
 * in the same result extra as a scanned code.
 */
public class RTCaptureManager extends CaptureManager {

    /**
     * How long continuous decoding rests after each code.
     */
    private static final long CONTINUOUS_REST_MS = 1200;

    private final Activity mActivity;
    private final RTDecoratedBarcodeView mBarcodeView;
    private final BeepManager mBeepManager;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BarcodeCallback mBarcodeCallback;

    private final Runnable mDecodeContinuous = this::decodeContinuous;

    public RTCaptureManager(Activity activity, RTDecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        mActivity = activity;
        mBarcodeView = barcodeView;
        mBeepManager = new BeepManager(activity);
    }

    /**
     * The main-thread handler results are handled on.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setBarcodeCallback(BarcodeCallback callback) {
        mBarcodeCallback = callback;
    }

    /**
     * Decodes until the first code, which goes to the callback.
     */
    @Override
    public void decode() {
        mBarcodeView.decodeSingle(mBarcodeCallback);
    }

    /**
     * Decodes every code seen, each going to the callback.
     */
    public void decodeContinuous() {
        mBarcodeView.decodeContinuous(mBarcodeCallback);
    }

    /**
     * A code the activity has taken; may be called from any thread. Single: it becomes the
     * screen's result. Continuous: a beep, and decoding rests a moment before it reads on.
     */
    public void barcodeResult(BarcodeResult result, boolean isSingle) {
        mHandler.post(() -> {
            mBeepManager.playBeepSoundAndVibrate();
            if (isSingle) {
                mBarcodeView.pause();
                returnResult(result);
            } else {
                mBarcodeView.getBarcodeView().stopDecoding();
                mHandler.removeCallbacks(mDecodeContinuous);
                mHandler.postDelayed(mDecodeContinuous, CONTINUOUS_REST_MS);
            }
        });
    }

    /**
     * The text of a code read from a picture becomes the screen's result.
     */
    public void decodePicture(String text) {
        returnText(text);
    }

    /**
     * The list of a continuous scan, as JSON, becomes the screen's result.
     */
    public void continueScanConfirm(String json) {
        returnText(json);
    }

    private void returnText(String text) {
        Intent intent = new Intent(Intents.Scan.ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intents.Scan.RESULT, text);
        mActivity.setResult(Activity.RESULT_OK, intent);
        closeAndFinish();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mDecodeContinuous);
        super.onDestroy();
    }
}
