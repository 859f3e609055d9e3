// Stand-in for uCrop's file helpers (com.yalantis.ucrop, not served): tells a content Uri string
// from a file path.
package com.yalantis.ucrop.util;

public class FileUtils {

    public static boolean isContent(String path) {
        return path != null && path.startsWith("content://");
    }
}
