package cn.com.garrolix.oneapps.common.imagepreview.magical

/**
 * The rectangle, in screen pixels, of the item a preview page was opened from.
 */
class ViewParams(val left: Int, val top: Int, val width: Int, val height: Int)
