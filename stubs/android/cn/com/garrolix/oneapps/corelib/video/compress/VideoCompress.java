// Stand-in for the video transcoder (re-encoding a video at a medium bit rate needs a codec engine that no served
// package gives here): copies the video to the destination unchanged, reporting start, progress by bytes copied,
// and success or failure on the main thread, as the transcoder reports its work.
package cn.com.garrolix.oneapps.corelib.video.compress;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            File src = new File(srcPath);
            File dest = new File(destPath);
            try (InputStream in = new FileInputStream(src)) {
                File parent = dest.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(dest)) {
                    long total = Math.max(1, src.length());
                    long copied = 0;
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        copied += read;
                        float percent = copied * 100f / total;
                        main.post(() -> listener.onProgress(percent));
                    }
                }
                main.post(listener::onSuccess);
            } catch (Exception e) {
                dest.delete();
                main.post(listener::onFail);
            }
        }, "VideoCompress").start();
    }
}
