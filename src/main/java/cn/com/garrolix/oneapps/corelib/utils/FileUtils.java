package cn.com.garrolix.oneapps.corelib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import cn.com.garrolix.oneapps.common.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers whose copies report failures as IOException.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * The file's bytes as Base64 text (no line breaks).
     */
    public static String toBase64String(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @return true when nothing is left at the path (also when there was nothing to begin with);
     * false for null
     */
    public static boolean deleteFile(File file) {
        return file != null && cn.com.garrolix.oneapps.common.util.FileUtils.delete(file.getPath());
    }

    /**
     * Creates an empty file named name in dir (dir is created too) unless one exists. The File
     * is returned even when creation failed, so a later write reports the error.
     */
    public static File createFile(String dir, String name) {
        return createFile(new File(dir, name).getPath());
    }

    /**
     * Creates an empty file at the path, with its parent directories, unless one exists. The
     * File is returned even when creation failed, so a later write reports the error.
     */
    public static File createFile(String path) {
        return cn.com.garrolix.oneapps.common.util.FileUtils.createFile(path);
    }

    /**
     * Copies src over dest, creating dest's parent directories. Copying a file onto itself does
     * nothing.
     */
    public static void copyFile(File src, File dest) throws IOException {
        cn.com.garrolix.oneapps.common.util.FileUtils.copyFile(src, dest);
    }

    /**
     * Same as {@link #copyFile(File, File)} on paths.
     */
    public static void copy(String src, String dest) throws IOException {
        if (src == null || dest == null) {
            throw new IOException("Source or destination is null");
        }
        copyFile(new File(src), new File(dest));
    }

    /**
     * Copies the content behind a uri (content://, file:// or android.resource://) over dest,
     * creating dest's parent directories. Copying a file onto itself does nothing.
     */
    public static void copy(Context context, Uri uri, File dest) throws IOException {
        if (context == null || uri == null || dest == null) {
            throw new IOException("Context, uri or destination is null");
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            // Also guards against copying a file onto itself, which would truncate it.
            copyFile(new File(uri.getPath()), dest);
            return;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Cannot create directory " + parent);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            try (OutputStream out = new FileOutputStream(dest)) {
                copyStream(in, out);
            }
        }
    }

    /**
     * Writes the bitmap to dir/name; see {@link ImageUtils#saveImage(String, String, Bitmap)}.
     *
     * @return true on success; false for a null bitmap or on an I/O error
     */
    public static boolean saveImage(String dir, String name, Bitmap bitmap) {
        return ImageUtils.saveImage(dir, name, bitmap);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
