/*
 * Decodes camera preview frames with ZXing on its own HandlerThread, one frame at a time. start()
 * creates the thread and asks the camera for a frame. previewCallback queues each frame as a
 * message, and decode() then reports success or failure to resultHandler and requests the next
 * frame. The constructor, start() and stop() must run on the main thread. stop() clears running
 * under LOCK so that a late camera callback cannot post to a thread that has quit.
 */
package cn.com.garrolix.oneapps.barcodescanner;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.SourceData;
import com.journeyapps.barcodescanner.Util;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

public class RTDecoderThread {
    private static final String TAG = "RTDecoderThread";
    private RTCameraInstance cameraInstance;
    private Decoder decoder;
    private Handler resultHandler;
    /**
     * While this is null, createSource returns null, so every frame is reported as a failed
     * decode.
     */
    private Rect cropRect;
    /**
     * Read and cleared under LOCK by the callbacks and stop(); start() sets it before the first
     * preview is requested.
     */
    private boolean running = false;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Makes the check of running and the posting of a message atomic with stop()'s clearing of the
     * queue and quitting of the thread.
     */
    private final Object LOCK = new Object();

    public RTDecoderThread(RTCameraInstance cameraInstance,
                           Decoder decoder, Handler resultHandler) {
        Util.validateMainThread();

        this.cameraInstance = cameraInstance;
        this.decoder = decoder;
        this.resultHandler = resultHandler;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void start() {
        Util.validateMainThread();

        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
        running = true;
        requestNextPreview(false);    //用于初始化预览回调线程
    }

    public void stop() {
        Util.validateMainThread();
        synchronized (LOCK) {
            running = false;
            // Frames already queued but not yet decoded are thrown away.
            handler.removeCallbacksAndMessages(null);
            thread.quit();
        }
    }

    private final PreviewCallback previewCallback = new PreviewCallback() {
        @Override
        public void onPreview(SourceData sourceData) {
            // Only post to the queue once we have the lock, and check that we are still running:
            synchronized (LOCK) {
                if (running) {
                    handler.obtainMessage(R.id.zxing_decode, sourceData)
                            .sendToTarget();
                }
            }
        }

        @Override
        public void onPreviewError(Exception e) {
            synchronized (LOCK) {
                if (running) {
                    handler.obtainMessage(R.id.zxing_preview_failed)
                            .sendToTarget();
                }
            }
        }
    };

    /**
     * decodeState is true only right after a successful decode and is passed on to the camera
     * instance's request.
     */
    private void requestNextPreview(boolean decodeState) {
        cameraInstance.requestPreview(previewCallback, decodeState);
    }

    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Any other message id is ignored but still counted as handled.
            if (message.what == R.id.zxing_decode) {
                decode((SourceData) message.obj);
            } else if (message.what == R.id.zxing_preview_failed) {
                // Try again.
                requestNextPreview(false);
            }
            return true;
        }
    };

    /**
     * Protected so that a subclass can supply a different source. The crop is already set on
     * sourceData when this is called.
     */
    protected LuminanceSource createSource(SourceData sourceData) {
        if (cropRect == null) {
            return null;
        }
        return sourceData.createSource();
    }

    private void decode(SourceData sourceData) {
        long start = System.currentTimeMillis();
        sourceData.setCropRect(cropRect);

        boolean decodeState = false;
        LuminanceSource source = createSource(sourceData);
        Result rawResult = null;
        if (source != null) {
            rawResult = decoder.decode(source);
            if (rawResult == null) {
                // If the normal image fails, the same pixels are tried inverted so that codes
                // printed light on dark can be read. Each frame gets at most two decode attempts.
                LuminanceSource invertedSource = new InvertedLuminanceSource(source);
                rawResult = decoder.decode(invertedSource);
            }
        }

        if (rawResult != null) {
            decodeState = true;
            Log.i(TAG, "----decode----success----");
            Log.d(TAG, "Found barcode in " + (System.currentTimeMillis() - start) + " ms");
            if (resultHandler != null) {
                BarcodeResult barcodeResult = new BarcodeResult(rawResult, sourceData);
                // A success carries the result and its frame, plus an empty Bundle attached to the
                // message.
                Message message = Message.obtain(resultHandler, R.id.zxing_decode_succeeded, barcodeResult);
                message.setData(new Bundle());
                message.sendToTarget();
            }
        } else {
            Log.w(TAG, "----decode----failed----");
            if (resultHandler != null) {
                // A failure message is sent for every frame without a code, so the result handler
                // can get one per preview frame.
                Message message = Message.obtain(resultHandler, R.id.zxing_decode_failed);
                message.sendToTarget();
            }
        }

        // Each frame, whether it decoded or not, requests the next one, so the loop continues
        // until stop() quits the thread.
        requestNextPreview(decodeState);
    }

}
