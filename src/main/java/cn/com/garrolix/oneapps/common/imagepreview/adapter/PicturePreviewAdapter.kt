/*
 * Holds the preview's media list, which setData replaces whole, and picks each page's holder from
 * ItemMedia.isVideo: a PreviewVideoHolder for a video, a BasePreviewHolder otherwise. The event
 * listener is kept here and copied onto a holder at every bind, so a listener set after holders
 * exist reaches them at their next bind.
 */
package cn.com.garrolix.oneapps.common.imagepreview.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.garrolix.oneapps.common.imagepreview.entity.ItemMedia
import cn.com.garrolix.oneapps.common.imagepreview.holder.BasePreviewHolder
import cn.com.garrolix.oneapps.common.imagepreview.holder.PreviewVideoHolder

/**
 * The pages of the preview: a picture page for each picture, a video page for each video.
 */
class PicturePreviewAdapter : RecyclerView.Adapter<BasePreviewHolder>() {

    private var mediaList: List<ItemMedia> = emptyList()
    private var onPreviewEventListener: BasePreviewHolder.OnPreviewEventListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<ItemMedia>) {
        mediaList = data
        notifyDataSetChanged()
    }

    fun setOnPreviewEventListener(listener: BasePreviewHolder.OnPreviewEventListener?) {
        onPreviewEventListener = listener
    }

    /** Puts the video page at [position] back to its first frame with the play button. */
    fun setVideoPlayButtonUI(position: Int) {
        // getOrNull ignores positions outside the list. The rebind runs PreviewVideoHolder.bind,
        // which stops playback and shows the frame and the button again.
        if (mediaList.getOrNull(position)?.isVideo == true) {
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = mediaList.size

    override fun getItemViewType(position: Int): Int =
        if (mediaList[position].isVideo) TYPE_VIDEO else TYPE_IMAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePreviewHolder =
        if (viewType == TYPE_VIDEO) PreviewVideoHolder(parent) else BasePreviewHolder(parent)

    override fun onBindViewHolder(holder: BasePreviewHolder, position: Int) {
        // Set before bind, since the load callback started in bind reports through this listener.
        holder.onPreviewEventListener = onPreviewEventListener
        holder.bind(mediaList[position])
    }

    private companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1
    }
}
