package cn.com.garrolix.oneapps.common.imagepreview.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import cn.com.garrolix.oneapps.common.imagepreview.core.listener.OnCallbackListener

/**
 * Loads the pictures (and the first frames of videos) that the preview pages show.
 */
interface IImageEngine {

    /** Shows the picture at [url] in [imageView]; [call] gets what was shown, or null when it failed. */
    fun loadImage(context: Context, url: String, imageView: ImageView, call: OnCallbackListener<Drawable?>)
}
