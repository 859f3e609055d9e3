/*
 * Implements IImageEngine with Glide: the picture is loaded into the ImageView, and a
 * RequestListener passes the outcome to the callback.
 */
package cn.com.garrolix.oneapps.common.imagepreview.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import cn.com.garrolix.oneapps.common.imagepreview.core.listener.OnCallbackListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * The image engine on Glide.
 */
class DefaultImageEngine : IImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView, call: OnCallbackListener<Drawable?>) {
        Glide.with(context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    // A failure comes back as null, which BasePreviewHolder turns into
                    // onLoadError.
                    call.onCall(null)
                    // Returning false lets Glide go on with its own failure handling for the
                    // target.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    call.onCall(resource)
                    // Returning false leaves Glide's own handling in place, so the drawable is
                    // still set into the ImageView after the callback.
                    return false
                }
            })
            .into(imageView)
    }
}
