// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the zoom of the bound camera.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();
}
