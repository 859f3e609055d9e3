package cn.com.garrolix.oneapps.common.util;

/**
 * String helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "". Whitespace is not trimmed, so " " is not empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
