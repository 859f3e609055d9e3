// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the two target aspect ratios a use case can ask for.
package androidx.camera.core;

public final class AspectRatio {
    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
