// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// a failed photo.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}
