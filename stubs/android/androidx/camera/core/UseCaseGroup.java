// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the use cases bound to a camera together.
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class UseCaseGroup {
    private final List<UseCase> mUseCases;

    public UseCaseGroup(List<UseCase> useCases) {
        mUseCases = new ArrayList<>(useCases);
    }
}
