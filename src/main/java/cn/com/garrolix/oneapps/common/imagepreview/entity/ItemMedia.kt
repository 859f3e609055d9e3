package cn.com.garrolix.oneapps.common.imagepreview.entity

/**
 * One picture or video of the preview: where it is, its MIME type (null when unknown, shown as a
 * picture) and its size in pixels once known (0 before).
 */
class ItemMedia(val url: String, val mimeType: String?) {
    var width: Int = 0
    var height: Int = 0

    val isVideo: Boolean
        get() = mimeType?.startsWith("video/") == true
}
