package cn.com.garrolix.oneapps.corelib.utils;

/**
 * URL helpers.
 */
public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Joins a base URL and a path with exactly one '/' between them, whether or not the base
     * ends with '/' or the path starts with one: ("http://a/", "/token") and ("http://a",
     * "token") both give "http://a/token". A null or empty path returns base unchanged; a null
     * or empty base returns path.
     */
    public static String combine(String base, String path) {
        if (path == null || path.isEmpty()) {
            return base;
        }
        if (base == null || base.isEmpty()) {
            return path;
        }
        int end = base.length();
        while (end > 0 && base.charAt(end - 1) == '/') {
            end--;
        }
        int start = 0;
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return base.substring(0, end) + "/" + path.substring(start);
    }
}
