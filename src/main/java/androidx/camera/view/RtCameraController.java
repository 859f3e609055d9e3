/*
 * Configures a CameraController subclass whose preview, still capture and video capture use cases
 * all target the 4:3 or 16:9 ratio nearest the screen, and binds them to a lifecycle owner on
 * demand. bindToLifecycle stores the owner and starts the camera through the base class's
 * startCameraAndTrackStates, which relies on startCamera; that returns null until both the owner
 * and the camera provider exist. unbind clears the owner and the camera and unbinds all use cases.
 * Tap-to-focus and pinch-to-zoom run the base behaviour first, then notify optional listeners.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import cn.com.garrolix.oneapps.common.util.RtThreads;

public class RtCameraController extends CameraController {
    private static final String TAG = "RtCameraController";

    private static final double RATIO_4_3_VALUE = 4.0 / 3.0;
    private static final double RATIO_16_9_VALUE = 16.0 / 9.0;

    /**
     * Optional; while null, gestures are handled only by the base class.
     */
    private OnTapToFocusListener mOnTapToFocusListener;
    private OnPinchToZoomListener mOnPinchToZoomListener;

    private LifecycleOwner mLifecycleOwner;

    public RtCameraController(Context context) {
        super(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int aspectRatio = aspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels);

        mPreview = new Preview.Builder()
                .setTargetAspectRatio(aspectRatio)
                .build();
        mImageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(aspectRatio)
                .build();
        // Video targets 25 fps at 3 * 1024 * 1024 = 3,145,728 bits per second.
        mVideoCapture = new VideoCapture.Builder()
                .setTargetAspectRatio(aspectRatio)
                .setVideoFrameRate(25)
                .setBitRate(3 * 1024 * 1024)
                .build();
    }

    /**
     * Picks the {@link AspectRatio} (4:3 or 16:9) closest to the given dimensions.
     */
    private int aspectRatio(int width, int height) {
        // Long side over short side, so the result ignores orientation: 1080x2340 gives 2340 /
        // 1080 ≈ 2.167 in portrait or landscape.
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        // 2.167 is 0.389 from 16:9 (1.778) and 0.833 from 4:3 (1.333), so 16:9 is chosen; a ratio
        // exactly halfway between them goes to 4:3 because of <=.
        if (Math.abs(previewRatio - RATIO_4_3_VALUE) <= Math.abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    /**
     * Binds to a lifecycle and sets the mCamera instance once available.
     */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        RtThreads.checkMainThread();
        // The owner must be stored before starting, since startCamera returns null without it.
        mLifecycleOwner = lifecycleOwner;
        startCameraAndTrackStates();
    }

    /**
     * Unbinds all use cases from the lifecycle and removes the mCamera.
     */
    public void unbind() {
        RtThreads.checkMainThread();
        mLifecycleOwner = null;
        // The camera reference is dropped before unbinding; the provider check covers an unbind
        // that comes before the provider is ready.
        mCamera = null;

        if (mCameraProvider != null) {
            mCameraProvider.unbindAll();
        }
    }

    @Override
    Camera startCamera() {
        if (mLifecycleOwner == null) {
            Log.d(TAG, "Lifecycle is not set.");
            return null;
        }

        if (mCameraProvider == null) {
            Log.d(TAG, "CameraProvider is not ready.");
            return null;
        }

        // A null group means there is nothing to bind, so no camera is returned.
        UseCaseGroup useCaseGroup = createUseCaseGroup();
        if (useCaseGroup == null) {
            return null;
        }
        return mCameraProvider.bindToLifecycle(
                mLifecycleOwner,
                mCameraSelector,
                useCaseGroup);
    }


    public void setOnTapToFocusListener(OnTapToFocusListener onTapToFocusListener) {
        mOnTapToFocusListener = onTapToFocusListener;
    }


    public void setOnPinchToZoomListener(OnPinchToZoomListener onPinchToZoomListener) {
        this.mOnPinchToZoomListener = onPinchToZoomListener;
    }

    @Override
    void onPinchToZoom(float pinchToZoomScale) {
        // Super runs first so the zoom change is requested before the listener is handed the zoom
        // state LiveData.
        super.onPinchToZoom(pinchToZoomScale);
        if (mOnPinchToZoomListener != null) {
            mOnPinchToZoomListener.onPinchToZoom(getZoomState());
        }
    }

    @Override
    void onTapToFocus(MeteringPointFactory meteringPointFactory, float x, float y) {
        super.onTapToFocus(meteringPointFactory, x, y);
        if (mOnTapToFocusListener != null) {
            mOnTapToFocusListener.onTapToFocus(x, y);
        }
    }

    public interface OnTapToFocusListener {
        void onTapToFocus(float x, float y);
    }

    public interface OnPinchToZoomListener {
        void onPinchToZoom(LiveData<ZoomState> zoomState);
    }
}
