package cn.com.garrolix.oneapps.common.imagepreview.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.com.garrolix.oneapps.common.imagepreview.config.ImagePreviewConfig
import cn.com.garrolix.oneapps.common.imagepreview.core.listener.OnCallbackListener
import cn.com.garrolix.oneapps.common.imagepreview.entity.ItemMedia
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A page of the preview showing one picture, fitted to the page. A tap closes the preview, a long
 * press offers the picture for saving, and dragging it down fades the background: let go past a
 * sixth of the page, the preview closes.
 */
open class BasePreviewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(parent.context)) {

    interface OnPreviewEventListener {
        fun onLoadComplete(width: Int, height: Int, call: OnCallbackListener<Boolean>)

        fun onLoadError()

        fun onBackPressed()

        fun onPreviewVideoTitle(videoName: String?)

        fun onLongPressDownload(media: ItemMedia?, bitmap: Bitmap?)

        fun onAlphaChangedListener(alpha: Float)
    }

    protected val imageView = ImageView(parent.context)
    protected var media: ItemMedia? = null
    var onPreviewEventListener: OnPreviewEventListener? = null

    private val touchSlop = ViewConfiguration.get(parent.context).scaledTouchSlop
    private var downY = 0f
    private var dragging = false

    init {
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        (itemView as FrameLayout).addView(imageView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        imageView.setOnClickListener { onPreviewEventListener?.onBackPressed() }
        imageView.setOnLongClickListener {
            onPreviewEventListener?.onLongPressDownload(media, (imageView.drawable as? BitmapDrawable)?.bitmap)
            true
        }
        imageView.setOnTouchListener { view, event -> dragToClose(view, event) }
    }

    open fun bind(media: ItemMedia) {
        this.media = media
        imageView.translationY = 0f
        ImagePreviewConfig.imageEngine?.loadImage(itemView.context, media.url, imageView) { drawable ->
            if (drawable == null) {
                onPreviewEventListener?.onLoadError()
            } else {
                // The page shows the picture whatever the listener answers.
                onPreviewEventListener?.onLoadComplete(drawable.intrinsicWidth, drawable.intrinsicHeight) { }
            }
        }
    }

    private fun dragToClose(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - downY
                if (!dragging && dy > touchSlop) {
                    // From here on the gesture is a drag: no click, no long press, no paging.
                    dragging = true
                    view.cancelLongPress()
                    view.isPressed = false
                    view.parent.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) {
                    view.translationY = dy.coerceAtLeast(0f)
                    onPreviewEventListener?.onAlphaChangedListener(1f - view.translationY / view.height.coerceAtLeast(1))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                if (event.actionMasked == MotionEvent.ACTION_UP && view.translationY > view.height / 6f) {
                    onPreviewEventListener?.onBackPressed()
                } else {
                    view.translationY = 0f
                    onPreviewEventListener?.onAlphaChangedListener(1f)
                }
                return true
            }
        }
        return dragging
    }

    companion object {
        private const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT

        /**
         * Decodes the picture at [url], no larger than maxWidth x maxHeight when both are positive
         * (else at its own size), and hands it to [call] on the main thread; null when it fails.
         */
        @JvmStatic
        fun loadImageBitmap(context: Context, url: String, maxWidth: Int, maxHeight: Int, call: (Bitmap?) -> Unit) {
            var request = Glide.with(context).asBitmap().load(url)
            if (maxWidth > 0 && maxHeight > 0) {
                request = request.override(maxWidth, maxHeight)
            }
            request.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    call(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    call(null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }
}
