/*
 * Builds on the picture page: the inherited imageView shows the video's first frame through the
 * image engine, a VideoView is slipped beneath it, and a play button is centred on top. The page
 * switches between two states: showPlayButton (frame and button visible, playback stopped) and
 * play (only the video visible).
 */
package cn.com.garrolix.oneapps.common.imagepreview.holder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import cn.com.garrolix.oneapps.common.imagepreview.entity.ItemMedia

/**
 * A page of the preview for a video: its first frame with a play button, which plays the video
 * in the page. At the end (or on an error) the frame and the button come back.
 */
class PreviewVideoHolder(parent: ViewGroup) : BasePreviewHolder(parent) {

    private val videoView = VideoView(parent.context)
    private val playButton = ImageView(parent.context)

    init {
        val root = itemView as FrameLayout
        root.addView(videoView, 0, FrameLayout.LayoutParams(MATCH, MATCH, Gravity.CENTER))
        playButton.setImageResource(android.R.drawable.ic_media_play)
        root.addView(playButton, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER))
        // Turns off, for videos, the long-press save that the base page sets up.
        imageView.isLongClickable = false
        playButton.setOnClickListener { play() }
        videoView.setOnCompletionListener { showPlayButton() }
        videoView.setOnErrorListener { _, _, _ ->
            showPlayButton()
            // Returning true marks the error as handled, so VideoView shows no dialog of its own.
            true
        }
    }

    override fun bind(media: ItemMedia) {
        super.bind(media)
        // Runs after super.bind, so a recycled page stops any video still playing from its old
        // item.
        showPlayButton()
    }

    private fun showPlayButton() {
        videoView.stopPlayback()
        videoView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        playButton.visibility = View.VISIBLE
    }

    private fun play() {
        val media = media ?: return
        imageView.visibility = View.GONE
        playButton.visibility = View.GONE
        videoView.visibility = View.VISIBLE
        videoView.setVideoPath(media.url)
        videoView.start()
        // The title is the part after the last '/': ".../clips/a.mp4" gives "a.mp4", and a URL
        // with no '/' is passed whole.
        onPreviewEventListener?.onPreviewVideoTitle(media.url.substringAfterLast('/'))
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
