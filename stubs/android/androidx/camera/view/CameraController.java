// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the controller a PreviewView shows. It binds the enabled use cases to the selected camera once a
// preview is attached, keeps torch and zoom, and records video: the stand-in camera has no sensor,
// so a recording is an MP4 file holding its file-type header only, written to the file the
// controller is given when the recording stops.
package androidx.camera.view;

import android.content.Context;
import android.util.Log;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.video.OnVideoSavedCallback;
import androidx.camera.view.video.OutputFileOptions;
import androidx.camera.view.video.OutputFileResults;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class CameraController {
    private static final String TAG = "CameraController";
    private static final int IMAGE_CAPTURE = 1;
    public static final int VIDEO_CAPTURE = 4;
    private static final int ERROR_NOT_BOUND = 1;
    private static final int ERROR_FILE_IO = 2;
    private static final float MIN_ZOOM_RATIO = 1f;
    private static final float MAX_ZOOM_RATIO = 8f;
    // An MP4 "ftyp" box: size 24, brand isom, minor version 0x200, compatible isom and mp42.
    private static final byte[] MP4_FILE_TYPE = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

    Preview mPreview;
    ImageCapture mImageCapture;
    VideoCapture mVideoCapture;
    Camera mCamera;
    ProcessCameraProvider mCameraProvider;
    CameraSelector mCameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

    private int mEnabledUseCases = IMAGE_CAPTURE;
    private boolean mPreviewAttached;
    private final MutableLiveData<Integer> mTorchState = new MutableLiveData<>(0);
    private final MutableLiveData<ZoomState> mZoomState = new MutableLiveData<>(() -> MIN_ZOOM_RATIO);
    private OutputFileOptions mRecordingOptions;
    private Executor mRecordingExecutor;
    private OnVideoSavedCallback mRecordingCallback;

    CameraController(Context context) {
        mCameraProvider = ProcessCameraProvider.getInstance(context);
    }

    abstract Camera startCamera();

    void startCameraAndTrackStates() {
        mCamera = startCamera();
    }

    /** The enabled use cases with the preview; null until a PreviewView shows this controller. */
    UseCaseGroup createUseCaseGroup() {
        if (!mPreviewAttached) {
            return null;
        }
        List<UseCase> useCases = new ArrayList<>();
        useCases.add(mPreview);
        if ((mEnabledUseCases & IMAGE_CAPTURE) != 0) {
            useCases.add(mImageCapture);
        }
        if ((mEnabledUseCases & VIDEO_CAPTURE) != 0) {
            useCases.add(mVideoCapture);
        }
        return new UseCaseGroup(useCases);
    }

    void attachPreviewSurface() {
        mPreviewAttached = true;
        startCameraAndTrackStates();
    }

    public void setEnabledUseCases(int enabledUseCases) {
        if (enabledUseCases == mEnabledUseCases) {
            return;
        }
        mEnabledUseCases = enabledUseCases;
        startCameraAndTrackStates();
    }

    public void setCameraSelector(CameraSelector cameraSelector) {
        if (cameraSelector.getLensFacing() == mCameraSelector.getLensFacing()) {
            return;
        }
        mCameraSelector = cameraSelector;
        mCameraProvider.unbindAll();
        startCameraAndTrackStates();
    }

    public boolean hasCamera(CameraSelector cameraSelector) {
        return mCameraProvider.hasCamera(cameraSelector);
    }

    /** 1 while the torch is on, 0 while off. Ignored until a camera is bound. */
    public void enableTorch(boolean torch) {
        if (mCamera == null) {
            Log.w(TAG, "enableTorch: no camera is bound");
            return;
        }
        mTorchState.setValue(torch ? 1 : 0);
    }

    public LiveData<Integer> getTorchState() {
        return mTorchState;
    }

    public LiveData<ZoomState> getZoomState() {
        return mZoomState;
    }

    /** Multiplies the zoom ratio by the pinch scale, within the camera's range. */
    void onPinchToZoom(float pinchToZoomScale) {
        if (mCamera == null) {
            return;
        }
        float ratio = mZoomState.getValue().getZoomRatio() * pinchToZoomScale;
        float zoomRatio = Math.max(MIN_ZOOM_RATIO, Math.min(MAX_ZOOM_RATIO, ratio));
        mZoomState.setValue(() -> zoomRatio);
    }

    void onTapToFocus(MeteringPointFactory meteringPointFactory, float x, float y) {
        // The stand-in camera has a fixed focus: nothing to meter.
    }

    public boolean isRecording() {
        return mRecordingOptions != null;
    }

    public void startRecording(OutputFileOptions outputFileOptions, Executor executor, OnVideoSavedCallback callback) {
        if (mCamera == null || (mEnabledUseCases & VIDEO_CAPTURE) == 0) {
            executor.execute(() -> callback.onError(ERROR_NOT_BOUND, "Video capture is not bound", null));
            return;
        }
        mRecordingOptions = outputFileOptions;
        mRecordingExecutor = executor;
        mRecordingCallback = callback;
    }

    /** Ends the recording, writes its file and reports it on the executor given at the start. */
    public void stopRecording() {
        if (mRecordingOptions == null) {
            return;
        }
        File file = mRecordingOptions.getFile();
        OnVideoSavedCallback callback = mRecordingCallback;
        mRecordingOptions = null;
        mRecordingCallback = null;
        mRecordingExecutor.execute(() -> {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(MP4_FILE_TYPE);
            } catch (IOException e) {
                callback.onError(ERROR_FILE_IO, "Cannot write " + file, e);
                return;
            }
            callback.onVideoSaved(new OutputFileResults());
        });
    }

    public void takePicture(ImageCapture.OutputFileOptions outputFileOptions, Executor executor,
                            ImageCapture.OnImageSavedCallback callback) {
        executor.execute(() -> callback.onError(new ImageCaptureException("The stand-in camera takes no photos")));
    }
}
