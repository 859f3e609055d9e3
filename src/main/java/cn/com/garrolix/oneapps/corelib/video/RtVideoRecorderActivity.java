/*
 * Runs a record-then-confirm video screen. A camera controller bound to the activity's lifecycle
 * feeds a PreviewView. A tap on the record control starts recording into a temp file and starts a
 * CountDownTimer that stops it at the limit. The save callback runs on a single background
 * executor and passes the file to onFileSaved, which registers it with the media scanner and loops
 * it on a TextureView until the user confirms or cancels. onCancelMedia is the shared reset path,
 * and the isOnPause flag tells the save callback to delete a recording cut short by leaving the
 * screen.
 */
package cn.com.garrolix.oneapps.corelib.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ZoomState;
import androidx.camera.view.CameraController;
import androidx.camera.view.PreviewView;
import androidx.camera.view.RtCameraController;
import androidx.camera.view.video.OnVideoSavedCallback;
import androidx.camera.view.video.OutputFileOptions;
import androidx.camera.view.video.OutputFileResults;
import androidx.lifecycle.LiveData;

import cn.com.garrolix.oneapps.common.base.BaseHeadActivity;
import cn.com.garrolix.oneapps.common.util.ScreenUtils;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.corelib.R;
import cn.com.garrolix.oneapps.corelib.utils.FileUtils;
import cn.com.garrolix.oneapps.corelib.utils.PathUtils;
import cn.com.garrolix.oneapps.corelib.video.widget.AnimSwitchCircleRectangleView;
import cn.com.garrolix.oneapps.corelib.video.widget.AutoScaleImageView;
import cn.com.garrolix.oneapps.corelib.video.widget.BottomConfirmLayout;
import cn.com.garrolix.oneapps.corelib.video.widget.TypeListener;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records a short video with a camera controller, then loops it on a TextureView for confirmation.
 * Confirming returns RESULT_OK with "video_id" and the video's Uri under MediaStore.EXTRA_OUTPUT,
 * while cancel and back return RESULT_CANCELED.
 */
public class RtVideoRecorderActivity extends BaseHeadActivity {
    private String TAG = getClass().getSimpleName();

    /**
     * Handles camera binding, pinch zoom, tap focus, torch and recording; it is created and bound
     * to this activity's lifecycle in initViews, so every other method assumes initViews has run.
     */
    private RtCameraController mRtCameraController;
    private PreviewView mPreviewView;

    /**
     * Shows the recorded file during confirmation; onFileSaved makes it visible and stopVideoPlay
     * hides it.
     */
    private TextureView mTextureView;
    private AutoScaleImageView mFocusImg;
    private ImageButton mCameraSwitchBtn;
    private TextView mZoomRatioTv;
    private TextView mTimeTv;
    private TextView mBottomZoomRatioTv;
    private AnimSwitchCircleRectangleView mOnOffView;
    private BottomConfirmLayout mBottomConfirmLayout;
    /**
     * Used when the caller passes no max_second extra, or passes zero or a negative value.
     */
    private static final int DEFAULT_MAX_SECOND = 60;
    /**
     * Tick period of the countdown in milliseconds, and the divisor that turns remaining
     * milliseconds into seconds in onTick.
     */
    private static final int TIME_INTERVAL = 1000;

    private boolean isTorchOpened;//闪光灯是否开启
    /**
     * Holds a CameraSelector lens-facing constant, or -1 when neither camera was found; it is read
     * by the switch button, transformsTextureView and takePicture.
     */
    private int mLensFacing;
    private boolean isTakingPicture;
    /**
     * A fresh UUID for each recording; it names the file and is returned to the caller as
     * video_id.
     */
    private String mCurrentVideoId;
    private MediaPlayer mMediaPlayer;
    /**
     * Absolute path of the last saved file, set only in the save callbacks before onFileSaved
     * starts playback from it.
     */
    private String mOutputFilePath;
    private int mMaxSecond = DEFAULT_MAX_SECOND;
    /**
     * Built once in onCreate from mMaxSecond, so the recording limit is fixed for the life of the
     * activity.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Single thread on which the camera save callbacks run one at a time; shut down in onDestroy.
     */
    private ExecutorService mExecutorService;

    private ViewGroup mHeader;
    private ViewGroup mBottom;
    private boolean isOnPause = false;

    /**
     * Passes no max_second extra, so the 60-second default applies, and uses startActivity, so no
     * result comes back to the caller.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RtVideoRecorderActivity.class));
    }

    /**
     * 拍摄短视频
     *
     * @param activity     activity
     * @param maxSecond    最大拍摄时长
     * @param requestCode  requestcode
     */
    public static void startActivityForResults(Activity activity, int maxSecond, int requestCode) {
        // The key must match the one read in onCreate.
        Intent intent = new Intent(activity, RtVideoRecorderActivity.class);
        intent.putExtra("max_second", maxSecond);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        if (getIntent() != null) {
            // For example, an extra of 15 gives a 15-second limit, while 0 or -5 falls back to 60.
            mMaxSecond = getIntent().getIntExtra("max_second", DEFAULT_MAX_SECOND);
            if (mMaxSecond <= 0) {
                mMaxSecond = DEFAULT_MAX_SECOND;
            }
        }
        // Must exist before recordVideo or takePicture hands it to the controller.
        mExecutorService = Executors.newSingleThreadExecutor();
        initViews();
        // Must follow initViews, because getLensFacing queries the controller created there.
        mLensFacing = getLensFacing();
        // Runs after mMaxSecond is resolved, because the timer's duration is fixed when it is
        // built.
        initCountDownTimer();
    }

    protected void initViews() {
        mHeader = findViewById(R.id.video_recorder_header);
        mBottom = findViewById(R.id.bottom);
        mPreviewView = findViewById(R.id.camera_preview);
        mRtCameraController = new RtCameraController(this);
        mRtCameraController.bindToLifecycle(this);
        // A pinch hands the zoom state to changeZoomRatio, which updates the top and bottom zoom
        // labels.
        mRtCameraController.setOnPinchToZoomListener(this::changeZoomRatio);
        mRtCameraController.setOnTapToFocusListener((x, y) -> {
            // Plays the focus indicator animation at the tapped point.
            mFocusImg.startAnim((int) x, (int) y);
        });
        // Only the video use case is enabled here; recordVideo enables it again before each
        // recording.
        mRtCameraController.setEnabledUseCases(CameraController.VIDEO_CAPTURE);
        mPreviewView.setController(mRtCameraController);

        mTextureView = findViewById(R.id.video_textureView);
        mFocusImg = findViewById(R.id.focus_img);
        mCameraSwitchBtn = findViewById(R.id.camera_switch_btn);
        mTimeTv = findViewById(R.id.time_tv);
        mZoomRatioTv = findViewById(R.id.zoom_ratio_tv);
        mBottomZoomRatioTv = findViewById(R.id.bottom_zoom_ratio_tv);
        // Starting label shown before any pinch changes the zoom.
        mBottomZoomRatioTv.setText("1X");
        mBottomConfirmLayout = findViewById(R.id.bottom_confirm_Layout);
        mBottomConfirmLayout.setTypeListener(new TypeListener() {
            @Override
            public void cancel() {
                // Restores the recording UI first, then deletes the file that was being played
                // back.
                onCancelMedia();
                FileUtils.deleteFile(new File(mOutputFilePath));
            }

            @Override
            public void confirm() {
                Intent intent = new Intent();
                // The video is <id>.mp4 in the temp directory: the id for the app's handlers, its
                // Uri under EXTRA_OUTPUT for PictureSelector's camera result.
                intent.putExtra("video_id", mCurrentVideoId);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mOutputFilePath)));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Moves the preview to the back so the overlays declared with it in the layout are drawn
        // above it.
        updateCameraUi();
        mOnOffView = findViewById(R.id.record_control_view);
        mOnOffView.setOnClickListener(v -> {
            // isRecording is read before the state changes, so the animation receives true when a
            // recording is about to start and false when one is about to stop.
            mOnOffView.startAnim(!mRtCameraController.isRecording());
            if (!mRtCameraController.isRecording()) {
                recordVideo();
                // The timer starts together with the recording and is the only limit on its
                // length.
                mCountDownTimer.start();
            } else {
                // A manual stop cancels the timer first, so onFinish cannot call stopRecord a
                // second time.
                mCountDownTimer.cancel();
                mBottom.setVisibility(View.GONE);
                mBottomConfirmLayout.setVisibility(View.VISIBLE);
                // The confirm buttons appear at once; playback follows later, when the save
                // callback reaches onFileSaved.
                mBottomConfirmLayout.startTypeBtnAnimator();
                stopRecord();
            }
        });
        mCameraSwitchBtn.setOnClickListener(v -> {
            if (mRtCameraController.isRecording()) {
                ToastUtils.shortToast(RtVideoRecorderActivity.this, "录制视频中不可切换摄像头");
                return;
            }
            // Any value other than front, including -1 when getLensFacing found no camera,
            // switches to the front camera.
            if (mLensFacing == CameraSelector.LENS_FACING_FRONT) {
                mLensFacing = CameraSelector.LENS_FACING_BACK;
            } else {
                mLensFacing = CameraSelector.LENS_FACING_FRONT;
            }
            CameraSelector cameraSelector = new CameraSelector.Builder().
                    requireLensFacing(mLensFacing).build();

            // Changing the selector makes the controller switch to the other camera for the
            // preview.
            mRtCameraController.setCameraSelector(cameraSelector);
        });
        findViewById(R.id.torch_img).setOnClickListener(v -> {
            try {
                // The flag flips on each tap and is the only record of the torch state that was
                // requested.
                isTorchOpened = !isTorchOpened;
                if (mRtCameraController != null) {
                    mRtCameraController.enableTorch(isTorchOpened);
                    Log.i("RtMediaRecorderActivity", "-initViews-->torch state: " + mRtCameraController.getTorchState());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.cancel_tv).setOnClickListener(v -> {
            onCancelMedia();
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        Log.w("RtMediaRecorderActivity", "----onBackPressed------>");
        // The timer is cancelled before onCancelMedia stops the recording, so no later tick or
        // finish touches the reset views.
        mCountDownTimer.cancel();
        onCancelMedia();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The flag is set only for a recording that onCancelMedia is about to stop, so its save
        // callback sees it and deletes the file instead of playing it.
        if (mRtCameraController.isRecording()) {
            isOnPause = true;
        }
        mCountDownTimer.cancel();
        onCancelMedia();
        super.onPause();
    }

    /**
     * 定时器更新ui显示
     */
    @SuppressLint("DefaultLocale")
    private void initCountDownTimer() {
        // For the default limit this counts down 60000 ms in 1000 ms ticks.
        mCountDownTimer = new CountDownTimer(mMaxSecond * 1000, TIME_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example with a 60-second limit: 44980 ms remaining rounds to 45, giving 15
                // elapsed seconds and the text 00:15.
                int second = Math.round(millisUntilFinished / (float) TIME_INTERVAL);
                second = mMaxSecond - second;
                // Elapsed seconds below the limit are shown as mm:ss; otherwise the fixed text
                // 01:00 is shown.
                if (second <= mMaxSecond - 1) {
                    mTimeTv.setText(String.format("%02d:%02d", second / 60, second % 60));
                } else {
                    mTimeTv.setText("01:00");
                }
            }

            @Override
            public void onFinish() {
                Log.w("RtMediaRecorderActivity", "CountDownTimer--->onFinish--->");
                // Only the 60-second limit writes a final label here; other limits keep their last
                // tick's text.
                if (mMaxSecond == 60) {
                    mTimeTv.setText("01:00");
                }
                // As in the record button's stop branch, isRecording is read before stopRecord, so
                // the control animates back to its idle shape.
                mOnOffView.startAnim(!mRtCameraController.isRecording());
                mBottom.setVisibility(View.GONE);
                mBottomConfirmLayout.setVisibility(View.VISIBLE);
                mBottomConfirmLayout.startTypeBtnAnimator();
                stopRecord();
            }
        };
    }

    /**
     * Shared reset used by cancel, back, pause and the confirm layout's cancel button; it stops
     * playback before resetting the recording state.
     */
    public void onCancelMedia() {
        stopVideoPlay();
        resetState();
    }

    private void resetState() {
        // The wrapper keeps an exception from the controller's stop call from skipping the view
        // reset below.
        try {
            stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHeader.setVisibility(View.VISIBLE);
        mBottom.setVisibility(View.VISIBLE);

        mTimeTv.setText("00:00");
        mOnOffView.reset();//切换到录像状态

        // Shows the preview again and hides the confirm buttons, which leaves the screen in its
        // recording state.
        mPreviewView.setVisibility(View.VISIBLE);
        mBottomConfirmLayout.setVisibility(View.GONE);
    }

    private void changeZoomRatio(LiveData<ZoomState> zoomState) {
        StringBuilder builder = new StringBuilder();
        // Uses the default locale with one decimal; for example, a ratio of 2.345 becomes 2.3 and
        // the label reads 2.3X.
        String zoom = String.format("%.1f", zoomState.getValue().getZoomRatio());
        if (!TextUtils.isEmpty(zoom)) {
            builder.append(zoom).append("X");
            mZoomRatioTv.setText(builder.toString());
            mZoomRatioTv.setVisibility(View.VISIBLE);
            mBottomZoomRatioTv.setText(mZoomRatioTv.getText());
        }
    }

    @SuppressLint("RestrictedApi")
    public void recordVideo() {
        isTakingPicture = false;
        // Each recording gets its own id, so an earlier file is never overwritten.
        mCurrentVideoId = UUID.randomUUID().toString();
        // The temp directory holds the <id>.mp4 file that cancel deletes and confirm returns.
        File file = FileUtils.createFile(PathUtils.getTempDir(this).getAbsolutePath(), mCurrentVideoId + ".mp4");
        OutputFileOptions options = OutputFileOptions.builder(file).build();
        mRtCameraController.setEnabledUseCases(CameraController.VIDEO_CAPTURE);
        // The callback runs on the screen's background thread, not the UI thread, which is why
        // onFileSaved posts its view changes with runOnUiThread.
        mRtCameraController.startRecording(options, mExecutorService, new OnVideoSavedCallback() {
            @Override
            public void onVideoSaved(@NonNull OutputFileResults outputFileResults) {
                // A recording that ends while the activity is finishing or after onPause is
                // discarded. The pause flag is cleared again here or in onError.
                if (isFinishing() || isOnPause) {
                    FileUtils.deleteFile(file);
                    isOnPause = false;
                } else {
                    mOutputFilePath = file.getAbsolutePath();
                    onFileSaved(Uri.fromFile(file));
                }
            }

            @Override
            public void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable cause) {
                Log.i(TAG, message);
                // Nothing was saved to confirm: the screen goes back to recording and says why.
                if (isFinishing() || isOnPause) {
                    isOnPause = false;
                } else {
                    runOnUiThread(() -> {
                        mCountDownTimer.cancel();
                        resetState();
                        ToastUtils.shortToast(RtVideoRecorderActivity.this, message);
                    });
                }
            }
        });

    }

    @SuppressLint("RestrictedApi")
    private void stopRecord() {
        mRtCameraController.stopRecording();
    }

    /**
     * Called on the executor thread from either save callback, so every view change below is
     * posted to the UI thread.
     */
    private void onFileSaved(Uri savedUri) {
        // Below Android 7.0 a new-picture broadcast is also sent for the saved Uri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, savedUri));
        }
        // The MIME type comes from the file extension; for example, mp4 maps to video/mp4.
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(savedUri.getPath()));

        // Adds the file to the media store so other apps can find it; the completion callback only
        // logs.
        MediaScannerConnection.scanFile(
                getApplicationContext(),
                new String[]{new File(savedUri.getPath()).getAbsolutePath()},
                new String[]{mimeTypeFromExtension}, (path, uri) ->
                        Log.d(TAG, "Image capture scanned into media store: $uri" + uri)
        );
        runOnUiThread(() -> {
            mTimeTv.setText("00:00");
            mTextureView.setVisibility(View.VISIBLE);
            // The preview is hidden 300 ms later, after the TextureView has been made visible over
            // it.
            mPreviewView.postDelayed(() -> mPreviewView.setVisibility(View.INVISIBLE), 300);
            mHeader.setVisibility(View.GONE);
            //mTextureView若尚未创建,则创建后会回调surfaceTextureListener
            if (mTextureView.isAvailable()) {
                startVideoPlay(mOutputFilePath);
            } else {
                mTextureView.setSurfaceTextureListener(surfaceTextureListener);
            }
        });
    }

    /**
     * Only the available callback does any work; it starts playback of mOutputFilePath on the new
     * surface.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            startVideoPlay(mOutputFilePath);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false leaves the SurfaceTexture unreleased by the TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private void startVideoPlay(String path) {
        try {
            // The player is reused across playbacks; reset returns it to idle so a new data source
            // can be set.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.reset();
            }
            // A content Uri is opened through this context, and anything else is used as a file
            // path.
            if (com.yalantis.ucrop.util.FileUtils.isContent(path)) {
                mMediaPlayer.setDataSource(this, Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            Surface surface = new Surface(mTextureView.getSurfaceTexture());
            mMediaPlayer.setSurface(surface);
            // The player keeps its own reference to the surface.
            surface.release();
            mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // When the video size becomes known, the view is resized to match landscape footage.
            mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                int videoWidth = mMediaPlayer.getVideoWidth();
                int videoHeight = mMediaPlayer.getVideoHeight();
                updateVideoViewSize(videoWidth, videoHeight);
            });
            //准备完成后开始播放
            mMediaPlayer.setOnPreparedListener(mp -> mMediaPlayer.start());
            //循环播放
            mMediaPlayer.setLooping(true);
            // Returns at once; the prepared listener above starts playback and looping keeps it
            // running.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //停止视频
    private void stopVideoPlay() {
        // The player is stopped while it is playing, and released and cleared in any state. The
        // TextureView is hidden in every case.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Hidden even when no player exists, so the preview shows through after any reset.
        mTextureView.setVisibility(View.GONE);
    }

    /**
     * 横向视频时按宽高比改变TextureView的高度,并居中显示.
     */
    private void updateVideoViewSize(float videoWidth, float videoHeight) {
        // Landscape videos only: for a 1920x1080 video in a 1080-wide view, the height becomes
        // 0.5625 × 1080 = 607, centred vertically; portrait videos keep the layout size.
        if (videoWidth > videoHeight) {
            int height = (int) ((videoHeight / videoWidth) * mTextureView.getWidth());
            RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);//addRule模拟gravity
            mTextureView.setLayoutParams(videoViewParams);
        }
    }

    //将预览视图移到最底层
    private void updateCameraUi() {
        ViewGroup parent = (ViewGroup) mPreviewView.getParent();
        // Re-adding at index 0 makes the preview the first child, so it is drawn under its
        // siblings.
        parent.removeView(mPreviewView);
        parent.addView(mPreviewView, 0);
    }

    /**
     * The back camera is preferred; -1 means neither camera was reported.
     */
    private int getLensFacing() {
        if (hasBackCamera()) {
            return CameraSelector.LENS_FACING_BACK;
        } else if (hasFrontCamera()) {
            return CameraSelector.LENS_FACING_FRONT;
        }
        return -1;
    }

    private boolean hasBackCamera() {
        try {
            // Any Throwable from the query counts as no camera, so lens detection never crashes
            // onCreate.
            return mRtCameraController.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean hasFrontCamera() {
        try {
            return mRtCameraController.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors the view horizontally about the screen centre for the front camera and applies an
     * identity scale for any other lens.
     */
    private void transformsTextureView(TextureView textureView) {
        Matrix matrix = new Matrix();
        int height = ScreenUtils.getScreenHeight();
        int width = ScreenUtils.getScreenWidth();
        if (mLensFacing == CameraSelector.LENS_FACING_FRONT) {
            matrix.postScale(-1, 1, width * 1.0F / 2, height * 1.0F / 2);
        } else {
            matrix.postScale(1, 1, width * 1.0F / 2, height * 1.0F / 2);
        }
        textureView.setTransform(matrix);
    }

    @Override
    protected void onDestroy() {
        // shutdown refuses new tasks but lets queued save callbacks finish.
        mExecutorService.shutdown();
        super.onDestroy();
        // The null check makes repeated calls harmless, because the field is cleared after
        // cancelling.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Releases any player that is still alive when the activity is destroyed.
        stopVideoPlay();
    }

    /**
     * Saves a JPEG named by the current time in milliseconds to the app's external pictures
     * directory, and marks front-camera shots as mirrored in the metadata.
     */
    public void takePicture() {
        isTakingPicture = true;
        File photoFile = new File(getExternalFilesDir(
                Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                System.currentTimeMillis() + ".jpeg"
        );
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();
        metadata.setReversedHorizontal(mLensFacing == CameraSelector.LENS_FACING_FRONT);
        ImageCapture.OutputFileOptions outputOption = new ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build();
        mRtCameraController.takePicture(outputOption, mExecutorService, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                Uri resultUri = outputFileResults.getSavedUri();
                // Falls back to the file's own Uri when the capture result carries none.
                Uri savedUri = (resultUri == null) ? Uri.fromFile(photoFile) : resultUri;
                mOutputFilePath = photoFile.getAbsolutePath();
                onFileSaved(savedUri);
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                // A failed capture is only logged; the screen state is left unchanged.
                Log.e(TAG, "Photo capture failed: " + exception.getMessage(), exception);
            }
        });
    }
}
