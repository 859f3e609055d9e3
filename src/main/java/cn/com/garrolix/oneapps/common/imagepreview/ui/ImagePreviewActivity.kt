/*
 * Shows a full-screen, swipeable preview of a list of media URLs. A caller uses the companion
 * preview(), which stores an image engine in ImagePreviewConfig and starts the activity with a
 * bundle holding the URL list and the start index. onCreate reads these back, builds ItemMedia
 * entries with a MIME type taken from each path, and feeds them to a PicturePreviewAdapter in a
 * ViewPager2 hosted by a MagicalView. On every page selection the page's image size is resolved,
 * either from the media or by loading the bitmap, and pushed into the MagicalView. Holder events
 * come back through the inner listener, and onDestroy clears the shared ImagePreviewConfig.
 */
package cn.com.garrolix.oneapps.common.imagepreview.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import cn.com.garrolix.oneapps.common.R
import cn.com.garrolix.oneapps.common.base.BaseHeadActivity
import cn.com.garrolix.oneapps.common.imagepreview.adapter.PicturePreviewAdapter
import cn.com.garrolix.oneapps.common.imagepreview.config.ImagePreviewConfig
import cn.com.garrolix.oneapps.common.imagepreview.core.listener.OnCallbackListener
import cn.com.garrolix.oneapps.common.imagepreview.engine.DefaultImageEngine
import cn.com.garrolix.oneapps.common.imagepreview.engine.IImageEngine
import cn.com.garrolix.oneapps.common.imagepreview.entity.ItemMedia
import cn.com.garrolix.oneapps.common.imagepreview.holder.BasePreviewHolder
import cn.com.garrolix.oneapps.common.imagepreview.magical.BuildRecycleItemViewParams
import cn.com.garrolix.oneapps.common.imagepreview.magical.MagicalView
import cn.com.garrolix.oneapps.common.imagepreview.magical.ViewParams
import cn.com.garrolix.oneapps.common.util.ImageUtils
import cn.com.garrolix.oneapps.common.util.LogUtils
import cn.com.garrolix.oneapps.common.util.MimeTypeUtils
import cn.com.garrolix.oneapps.common.util.ToastUtils
import cn.com.garrolix.oneapps.common.widget.pagerindicator.ViewPagerIndicator
import cn.com.garrolix.oneapps.corelib.utils.DensityUtils
import com.luck.picture.lib.utils.ActivityCompatHelper
import com.luck.picture.lib.utils.BitmapUtils
import com.luck.picture.lib.utils.MediaUtils
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.launch

class ImagePreviewActivity : BaseHeadActivity() {

    /**
     * Bound to the pager only after the data has been accepted in initViewPagerData.
     */
    private lateinit var mViewPagerIndicator: ViewPagerIndicator

    /**
     * Starts from the intent's "current_item" and is then overwritten on every page selection.
     */
    private var curPosition: Int = 0
    /**
     * Becomes true on the first onLoadComplete; after that, page selections also refresh the video
     * play button.
     */
    private var isFirstLoaded: Boolean = false
    private var isInternalBottomPreview: Boolean = false
    private lateinit var magicalView: MagicalView
    /**
     * The screen size is the substitute size used for long images in both size paths below.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private lateinit var viewPageAdapter: PicturePreviewAdapter
    private lateinit var viewPager: ViewPager2
    /**
     * Stays empty until initViewPagerData accepts a non-empty list, so the page callback's size
     * check also covers that state.
     */
    private var mData: List<ItemMedia> = emptyList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)

        disableSwitchActivityAnimation()
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels

        magicalView = findViewById<MagicalView>(R.id.magical)
        magicalView.setBackgroundColor(Color.BLACK)
        magicalView.setBackgroundAlpha(1.0f)
        // The pager is built in code and installed as the MagicalView's content, not inflated from
        // the layout.
        viewPager = ViewPager2(this)
        magicalView.setMagicalContent(viewPager)

        mViewPagerIndicator = findViewById<ViewPagerIndicator>(R.id.indicator_line)

        // These keys must match the ones preview() writes into the bundle.
        val bundleData = intent.getBundleExtra("bundle_data")
        val urlList = bundleData?.getStringArrayList("url_list")
        // Falls back to page 0 when the bundle is missing.
        curPosition = bundleData?.getInt("current_item") ?: 0

        // lifecycleScope runs on the main dispatcher and cancels with the activity; getData is not
        // suspending, so it runs on the main thread here.
        lifecycleScope.launch {
            val data = getData(urlList)
            initViewPagerData(data)
        }
    }

    override fun onDestroy() {
        ImagePreviewConfig.destroy()
        super.onDestroy()
    }

    /**
     * 初始化加载数据
     */
    private fun initViewPagerData(data: List<ItemMedia>) {
        // An empty list or an out-of-range start index ends the screen, e.g. 3 URLs with
        // current_item 3 shows the toast and finishes.
        if (data.size == 0 || curPosition >= data.size) {
            ToastUtils.shortToast(this, R.string.file_not_exist)
            finish()
            return
        }

        mData = data
        viewPageAdapter = createAdapter()
        viewPageAdapter.setData(data)
        viewPageAdapter.setOnPreviewEventListener(MyOnPreviewEventListener())
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.adapter = viewPageAdapter
        // Passing false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(curPosition, false)
        // Adds a 3dp gap between neighbouring pages.
        viewPager.setPageTransformer(MarginPageTransformer(DensityUtils.dip2px(this, 3f)))
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                LogUtils.d("--onPageSelected--->${position}")
                curPosition = position
                // Guards the index into mData, the adapter's data.
                if (mData.size > position) {
                    // The size is recomputed for each selected page so the MagicalView matches the
                    // visible item.
                    changeMagicalViewParams(position)
                    if (isFirstLoaded || isInternalBottomPreview) {
                        viewPageAdapter.setVideoPlayButtonUI(position)
                    }
                }
            }
        })

        mViewPagerIndicator.setViewPager(viewPager)
    }


    /**
     * A null list gives an empty result, which initViewPagerData then rejects; null entries are
     * skipped.
     */
    private fun getData(urls: ArrayList<String>?): List<ItemMedia> {
        val itemList = mutableListOf<ItemMedia>()
        if (urls != null) {
            urls.forEach { url ->
                LogUtils.d("---getData---->url: ${url}")
                url?.let {
                    val mimeType = MimeTypeUtils.getMimeTypeFromFilePath(it)
                    itemList.add(ItemMedia(it, mimeType))
                    LogUtils.d("---getData---->mimeType: ${mimeType}")
                }
            }
        }
        return itemList
    }


    private fun createAdapter(): PicturePreviewAdapter {
        return PicturePreviewAdapter()
    }

    /**
     * A known size takes the fast path. Otherwise the bitmap is loaded, and its size is written
     * back into the media so a later visit to this page is handled directly. Example: a 0x0 media
     * loads a 1080x720 bitmap, and if that is not a long image, setMagicalViewParams(1080, 720,
     * position) follows.
     */
    private fun changeMagicalViewParams(position: Int) {
        val media: ItemMedia = mData[position]
        val realSize = getRealSizeFromMedia(media)
        val screenSize: IntArray =
            BitmapUtils.getMaxImageSize(realSize[0], realSize[1])
        if (realSize[0] > 0 && realSize[1] > 0) {
            setMagicalViewParams(realSize[0], realSize[1], position)
        } else {
            BasePreviewHolder.loadImageBitmap(
                this,
                media.url,
                screenSize[0],
                screenSize[1]
            ) { resource ->
                if (ActivityCompatHelper.isDestroy(this)) {
                    return@loadImageBitmap
                }
                if (resource == null) {
                    // A failed load passes zeros, which sends setMagicalViewParams down its
                    // all-zero branch.
                    setMagicalViewParams(
                        0,
                        0,
                        position
                    )
                } else {
                    media.width = resource.width
                    media.height = resource.height
                    if (MediaUtils.isLongImage(resource.width, resource.height)) {
                        realSize[0] = screenWidth
                        realSize[1] = screenHeight
                    } else {
                        realSize[0] = resource.width
                        realSize[1] = resource.height
                    }
                    setMagicalViewParams(
                        realSize[0],
                        realSize[1],
                        position
                    )
                }

            }

        }
    }

    /**
     * The real screen height is updated before the view params are set. The item's on-screen rect
     * from BuildRecycleItemViewParams is used only when it exists and both sizes are nonzero;
     * otherwise a zero rect is passed with the image size.
     */
    private fun setMagicalViewParams(imageWidth: Int, imageHeight: Int, position: Int) {
        magicalView.changeRealScreenHeight(imageWidth, imageHeight, true)
        val recycleItemViewParams: ViewParams? =
            BuildRecycleItemViewParams.getItemViewParams(position)
        if (recycleItemViewParams != null && imageWidth != 0 && imageHeight != 0) {
            magicalView.setViewParams(
                recycleItemViewParams.left,
                recycleItemViewParams.top,
                recycleItemViewParams.width,
                recycleItemViewParams.height,
                imageWidth,
                imageHeight
            )
        } else {
            magicalView.setViewParams(0, 0, 0, 0, imageWidth, imageHeight)
        }
    }

    /**
     * Long images map to the screen size, and other media keep their stored size. A zero in either
     * slot makes changeMagicalViewParams load the bitmap instead.
     */
    private fun getRealSizeFromMedia(media: ItemMedia): IntArray {
        var width = 0
        var height = 0
        if (MediaUtils.isLongImage(
                media.width,
                media.height
            )
        ) {
            width = screenWidth
            height = screenHeight
        } else {
            width = media.width
            height = media.height
        }
        return intArrayOf(width, height)
    }

    /**
     * Receives events from the preview holders and maps them onto activity state and views.
     */
    inner class MyOnPreviewEventListener : BasePreviewHolder.OnPreviewEventListener {

        override fun onLoadComplete(width: Int, height: Int, call: OnCallbackListener<Boolean>) {
            LogUtils.d("---onLoadComplete--width, height--->${width}, ${height}")
            // The callback argument is not invoked here; only the flag is set.
            isFirstLoaded = true
        }

        override fun onLoadError() {
            LogUtils.d("---onLoadError------")
        }

        override fun onBackPressed() {
            LogUtils.d("---onBackPressed------")
            finish()
        }

        override fun onPreviewVideoTitle(videoName: String?) {
            LogUtils.d("---onPreviewVideoTitle--->${videoName}")
        }

        override fun onLongPressDownload(media: ItemMedia?, bitmap: Bitmap?) {
            LogUtils.d("---onLongPressDownload--url-->${media?.url}")
            // Shows a blurred bottom list with a single entry; picking it saves the pressed bitmap
            // to the album as JPEG.
            XPopup.Builder(this@ImagePreviewActivity)
                .isDestroyOnDismiss(true)
                .hasBlurBg(true)
                .asBottomList(null, arrayOf(getString(R.string.save_image_to_album))
                ) { position, text ->
                    ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG)
                }
                .show()
        }

        override fun onAlphaChangedListener(alpha: Float) {
            // Holders report a changing alpha, and it is applied to the black MagicalView
            // background.
            magicalView.setBackgroundAlpha(alpha)
        }

    }

    companion object {
        /**
         * Entry point for callers. The engine is stored globally before the activity starts and is
         * cleared again in onDestroy.
         */
        @JvmStatic
        fun preview(
            context: Context,
            urls: ArrayList<String>?,
            currentItem: Int = 0,
            imageEngine: IImageEngine? = DefaultImageEngine()
        ) {
            // Any Throwable from building the intent or starting the activity is caught and shown
            // as a long toast; if the toast itself fails, the error is only printed.
            try {
                ImagePreviewConfig.imageEngine = imageEngine
                context.startActivity(
                    Intent(context, ImagePreviewActivity::class.java)
                        .putExtra("bundle_data", Bundle().apply {
                            putStringArrayList("url_list", urls)
                            putInt("current_item", currentItem)
                        })
                )
            } catch (e: Throwable) {
                try {
                    ToastUtils.longToast(context, "多媒体文件的Base64数据太大，建议改用Url")
                    e.printStackTrace()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

    }


}
