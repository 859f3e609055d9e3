// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// where a recording is written.
package androidx.camera.view.video;

import java.io.File;

public final class OutputFileOptions {
    private final File mFile;

    private OutputFileOptions(File file) {
        mFile = file;
    }

    public static Builder builder(File file) {
        return new Builder(file);
    }

    public File getFile() {
        return mFile;
    }

    public static final class Builder {
        private final File mFile;

        private Builder(File file) {
            mFile = file;
        }

        public OutputFileOptions build() {
            return new OutputFileOptions(mFile);
        }
    }
}
