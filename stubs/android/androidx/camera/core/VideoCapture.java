// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the video use case with its encoder settings.
package androidx.camera.core;

public final class VideoCapture extends UseCase {
    private final int mVideoFrameRate;
    private final int mBitRate;

    private VideoCapture(int targetAspectRatio, int videoFrameRate, int bitRate) {
        super(targetAspectRatio);
        mVideoFrameRate = videoFrameRate;
        mBitRate = bitRate;
    }

    public static final class Builder {
        private int mTargetAspectRatio = AspectRatio.RATIO_4_3;
        private int mVideoFrameRate = 30;
        private int mBitRate = 8 * 1024 * 1024;

        public Builder setTargetAspectRatio(int aspectRatio) {
            mTargetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setVideoFrameRate(int videoFrameRate) {
            mVideoFrameRate = videoFrameRate;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            mBitRate = bitRate;
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture(mTargetAspectRatio, mVideoFrameRate, mBitRate);
        }
    }
}
