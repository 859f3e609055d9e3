package cn.com.garrolix.oneapps.common.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * File and directory helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @return true when nothing is left at the path (also when there was nothing to begin with)
     */
    public static boolean delete(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    /**
     * Creates the directory and its parents when missing.
     *
     * @return true when the path is a directory afterwards
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null || dirPath.isEmpty()) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Copies src over dest, creating dest's parent directories. Copying a file onto itself does
     * nothing.
     */
    public static void copyFile(File src, File dest) throws IOException {
        if (src == null || dest == null) {
            throw new IOException("Source or destination is null");
        }
        if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
            return;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Cannot create directory " + parent);
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Creates an empty file at the path, with its parent directories, unless one exists. The
     * File is returned even when creation failed, so a later write reports the error.
     */
    public static File createFile(String path) {
        File file = new File(path);
        createFile(file);
        return file;
    }

    /**
     * Same as {@link #copyFile(File, File)} on paths, without a checked exception.
     *
     * @return true on success
     */
    public static boolean copy(String src, String dest) {
        if (src == null || dest == null) {
            return false;
        }
        try {
            copyFile(new File(src), new File(dest));
            return true;
        } catch (IOException e) {
            LogUtils.w("copy " + src + " -> " + dest + " failed: " + e);
            return false;
        }
    }

    /**
     * Files directly inside dir (not in sub-directories) that the filter accepts, sorted by name.
     * Never null; empty when dir is missing or not a directory.
     */
    public static List<File> listFilesInDirWithFilter(File dir, FileFilter filter) {
        if (dir == null || !dir.isDirectory()) {
            return new ArrayList<>();
        }
        File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> result = new ArrayList<>(Arrays.asList(files));
        Collections.sort(result, (a, b) -> a.getName().compareTo(b.getName()));
        return result;
    }

    private static boolean createFile(File file) {
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            LogUtils.w("createFile " + file + " failed: " + e);
            return false;
        }
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
