// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// a camera bound to a lifecycle with its use cases.
package androidx.camera.core;

public interface Camera {
}
