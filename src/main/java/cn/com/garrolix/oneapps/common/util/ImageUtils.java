package cn.com.garrolix.oneapps.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Bitmap saving helpers.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Adds the bitmap to the device's photo album as a new MediaStore image (under Pictures).
     * Before Android 10 this needs WRITE_EXTERNAL_STORAGE.
     *
     * @param format the encoding; null means JPEG
     * @return true when the image was stored; false for a null or recycled bitmap or on failure
     */
    public static boolean save2Album(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        String extension;
        String mimeType;
        if (format == Bitmap.CompressFormat.PNG) {
            extension = "png";
            mimeType = "image/png";
        } else if (format == Bitmap.CompressFormat.JPEG) {
            extension = "jpg";
            mimeType = "image/jpeg";
        } else {
            extension = "webp";
            mimeType = "image/webp";
        }

        Context context = Utils.getApp();
        ContentResolver resolver = context.getContentResolver();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + now + "." + extension);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, now);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                LogUtils.w("save2Album: MediaStore refused the new image");
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null || !bitmap.compress(format, 100, out)) {
                    throw new IOException("Cannot write the image to " + uri);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues published = new ContentValues();
                published.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, published, null, null);
            }
            return true;
        } catch (Exception e) {
            LogUtils.w("save2Album failed: " + e);
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                    // The half-written entry stays; nothing more can be done.
                }
            }
            return false;
        }
    }

    /**
     * Writes the bitmap to dir/fileName, creating dir when missing and replacing an existing
     * file. The encoding follows the extension: .png gives PNG, .webp gives WebP, anything else
     * JPEG.
     *
     * @return true on success; false for a null bitmap or on an I/O error
     */
    public static boolean saveImage(String dir, String fileName, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || dir == null || fileName == null) {
            return false;
        }
        if (!FileUtils.createOrExistsDir(dir)) {
            LogUtils.w("saveImage: cannot create " + dir);
            return false;
        }
        String lowerName = fileName.toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format;
        if (lowerName.endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (lowerName.endsWith(".webp")) {
            format = webpFormat();
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtils.w("saveImage " + file + " failed: " + e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static Bitmap.CompressFormat webpFormat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.WEBP;
    }
}
