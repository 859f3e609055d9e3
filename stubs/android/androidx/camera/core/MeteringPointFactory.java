// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// what the preview hands the controller with a tap to focus. The stand-in camera has a fixed focus,
// so it carries nothing.
package androidx.camera.core;

public final class MeteringPointFactory {
}
