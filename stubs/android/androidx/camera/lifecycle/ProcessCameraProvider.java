// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the device's cameras, one facing back and one facing front. Binding use cases to a lifecycle
// gives the camera they run on; the stand-in camera has no sensor.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCaseGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class ProcessCameraProvider {
    private ProcessCameraProvider() {
    }

    public static ProcessCameraProvider getInstance(Context context) {
        return new ProcessCameraProvider();
    }

    public boolean hasCamera(CameraSelector cameraSelector) {
        return cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_BACK
                || cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_FRONT;
    }

    /**
     * Binds the use cases to the camera the selector picks, in place of those bound before.
     * A destroyed lifecycle binds nothing and gives null.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                  UseCaseGroup useCaseGroup) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || !hasCamera(cameraSelector)) {
            return null;
        }
        return new Camera() {
        };
    }

    public void unbindAll() {
        // Nothing runs on the stand-in cameras, so unbinding has nothing to stop.
    }
}
