// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// how a recording reports its end.
package androidx.camera.view.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface OnVideoSavedCallback {
    void onVideoSaved(@NonNull OutputFileResults outputFileResults);

    void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable cause);
}
