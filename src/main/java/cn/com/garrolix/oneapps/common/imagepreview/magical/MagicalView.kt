package cn.com.garrolix.oneapps.common.imagepreview.magical

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.min

/**
 * Hosts the preview's content over a background colour whose alpha can fade (as the picture is
 * dragged away). Given the rectangle of the item a page was opened from, the content grows from
 * that rectangle into its full place.
 */
class MagicalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val contentLayout = FrameLayout(context)

    /** Height and top of the picture fitted to the width of this view. */
    private var targetImageHeight = 0
    private var targetImageTop = 0

    init {
        addView(contentLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setMagicalContent(view: View) {
        contentLayout.removeAllViews()
        contentLayout.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Alpha of the background colour, from 0 (clear) to 1 (opaque). */
    fun setBackgroundAlpha(alpha: Float) {
        background?.alpha = (alpha.coerceIn(0f, 1f) * 255).toInt()
    }

    /**
     * Fits a picture of the given size to the width of this view (no taller than the view). With
     * [showImmediately] the content is put in its full place at once.
     */
    fun changeRealScreenHeight(imageWidth: Int, imageHeight: Int, showImmediately: Boolean) {
        val viewWidth = if (width > 0) width else resources.displayMetrics.widthPixels
        val viewHeight = if (height > 0) height else resources.displayMetrics.heightPixels
        targetImageHeight = if (imageWidth > 0 && imageHeight > 0) {
            min(viewHeight.toLong(), viewWidth.toLong() * imageHeight / imageWidth).toInt()
        } else {
            viewHeight
        }
        targetImageTop = (viewHeight - targetImageHeight) / 2
        if (showImmediately) {
            contentLayout.animate().cancel()
            contentLayout.scaleX = 1f
            contentLayout.scaleY = 1f
            contentLayout.translationX = 0f
            contentLayout.translationY = 0f
        }
    }

    /**
     * The rectangle of the item the page was opened from: the fitted picture is laid over it and
     * grows into its full place. An empty rectangle or an unknown picture size leaves the content
     * where it is.
     */
    fun setViewParams(left: Int, top: Int, width: Int, height: Int, imageWidth: Int, imageHeight: Int) {
        if (width <= 0 || height <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return
        }
        changeRealScreenHeight(imageWidth, imageHeight, false)
        val viewWidth = if (this.width > 0) this.width else resources.displayMetrics.widthPixels
        contentLayout.pivotX = 0f
        contentLayout.pivotY = 0f
        contentLayout.scaleX = width.toFloat() / viewWidth
        contentLayout.scaleY = height.toFloat() / targetImageHeight
        contentLayout.translationX = left.toFloat()
        contentLayout.translationY = top - targetImageTop * contentLayout.scaleY
        contentLayout.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
            .setDuration(ANIMATION_DURATION).start()
    }

    private companion object {
        const val ANIMATION_DURATION = 250L
    }
}
