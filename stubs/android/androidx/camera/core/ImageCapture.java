// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the photo use case. The stand-in camera takes no photos: CameraController.takePicture reports an
// error.
package androidx.camera.core;

import android.net.Uri;

import java.io.File;

/**
 * Unlike CameraX, this stub's ImageCapture has no takePicture methods, and its output options can
 * only be built from a File, not from a MediaStore Uri or an OutputStream.
 */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private final int mCaptureMode;

    private ImageCapture(int captureMode, int targetAspectRatio) {
        super(targetAspectRatio);
        mCaptureMode = captureMode;
    }

    public static final class Builder {
        private int mCaptureMode = CAPTURE_MODE_MINIMIZE_LATENCY;
        private int mTargetAspectRatio = AspectRatio.RATIO_4_3;

        public Builder setCaptureMode(int captureMode) {
            mCaptureMode = captureMode;
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            mTargetAspectRatio = aspectRatio;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(mCaptureMode, mTargetAspectRatio);
        }
    }

    public static final class Metadata {
        private boolean mReversedHorizontal;

        public void setReversedHorizontal(boolean reversedHorizontal) {
            mReversedHorizontal = reversedHorizontal;
        }
    }

    public static final class OutputFileOptions {
        private final File mFile;
        private final Metadata mMetadata;

        private OutputFileOptions(File file, Metadata metadata) {
            mFile = file;
            mMetadata = metadata;
        }

        public static final class Builder {
            private final File mFile;
            private Metadata mMetadata = new Metadata();

            public Builder(File file) {
                mFile = file;
            }

            public Builder setMetadata(Metadata metadata) {
                mMetadata = metadata;
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(mFile, mMetadata);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri mSavedUri;

        public OutputFileResults(Uri savedUri) {
            mSavedUri = savedUri;
        }

        public Uri getSavedUri() {
            return mSavedUri;
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
