// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the preview use case.
package androidx.camera.core;

public final class Preview extends UseCase {

    private Preview(int targetAspectRatio) {
        super(targetAspectRatio);
    }

    public static final class Builder {
        private int mTargetAspectRatio = AspectRatio.RATIO_4_3;

        public Builder setTargetAspectRatio(int aspectRatio) {
            mTargetAspectRatio = aspectRatio;
            return this;
        }

        public Preview build() {
            return new Preview(mTargetAspectRatio);
        }
    }
}
