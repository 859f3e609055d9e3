// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// a saved recording (the app reads nothing from it).
package androidx.camera.view.video;

public final class OutputFileResults {
}
