// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the base of the preview, photo and video use cases.
package androidx.camera.core;

public abstract class UseCase {
    private final int mTargetAspectRatio;

    UseCase(int targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
    }
}
