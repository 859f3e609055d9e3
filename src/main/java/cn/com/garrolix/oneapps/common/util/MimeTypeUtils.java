package cn.com.garrolix.oneapps.common.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types from file names.
 */
public class MimeTypeUtils {

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("jpe", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("heif", "image/heif");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("3g2", "video/3gpp2");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("ts", "video/mp2t");
        MIME_TYPES.put("flv", "video/x-flv");
    }

    private MimeTypeUtils() {
    }

    /**
     * MIME type for a file path or URL, from its extension. A query string or fragment on a
     * URL is ignored, and a {@code data:} URI gives its declared type.
     *
     * @return e.g. "image/jpeg", "image/png", "video/mp4"; null when the type is unknown
     */
    public static String getMimeTypeFromFilePath(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        String path = filePath.trim();
        if (path.regionMatches(true, 0, "data:", 0, 5)) {
            int end = path.indexOf(';');
            if (end < 0) {
                end = path.indexOf(',');
            }
            String type = end > 5 ? path.substring(5, end).trim().toLowerCase(Locale.ROOT) : "";
            return type.isEmpty() ? null : type;
        }
        if (path.contains("://")) {
            int cut = path.indexOf('?');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            cut = path.indexOf('#');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MIME_TYPES.get(extension);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }
}
