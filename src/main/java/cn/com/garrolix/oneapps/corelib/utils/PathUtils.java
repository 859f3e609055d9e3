package cn.com.garrolix.oneapps.corelib.utils;

import android.content.Context;

import java.io.File;

/**
 * App directories and path joining.
 */
public class PathUtils {

    private static final String TEMP_DIR = "temp";
    private static final String JPUSH_SOUND_DIR = "jpush_sound";

    private PathUtils() {
    }

    /**
     * Joins a directory and a name with exactly one separator between them. A null or empty
     * name returns dir; a null or empty dir returns name.
     */
    public static String combine(String dir, String name) {
        if (name == null || name.isEmpty()) {
            return dir;
        }
        if (dir == null || dir.isEmpty()) {
            return name;
        }
        int end = dir.length();
        while (end > 0 && dir.charAt(end - 1) == File.separatorChar) {
            end--;
        }
        int start = 0;
        while (start < name.length() && name.charAt(start) == File.separatorChar) {
            start++;
        }
        return dir.substring(0, end) + File.separator + name.substring(start);
    }

    /**
     * The app's "temp" directory, in its external files dir (the folder ChooseImageHandler also
     * uses for camera shots), or in the internal files dir when external storage is unavailable.
     * Created when missing. Files there stay until deleted, because media records point at them.
     */
    public static File getTempDir(Context context) {
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir == null) {
            filesDir = context.getFilesDir();
        }
        return getOrCreateDir(filesDir, TEMP_DIR);
    }

    /**
     * Absolute path of {@link #getTempDir(Context)}, without a trailing separator.
     */
    public static String getTempDirAbsolutePath(Context context) {
        return getTempDir(context).getAbsolutePath();
    }

    /**
     * The "jpush_sound" directory in the app's internal files dir, holding downloaded
     * notification sounds. Created when missing.
     */
    public static File getJPushSoundDir(Context context) {
        return getOrCreateDir(context.getFilesDir(), JPUSH_SOUND_DIR);
    }

    private static File getOrCreateDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
