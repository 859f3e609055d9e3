package cn.com.garrolix.oneapps.common.imagepreview.magical

/**
 * The rectangles of the items the preview pages were opened from, by position. The preview is
 * opened from a list of URLs alone, so no rectangle is recorded and every page opens in place.
 */
object BuildRecycleItemViewParams {

    private val viewParams: List<ViewParams> = emptyList()

    @JvmStatic
    fun getItemViewParams(position: Int): ViewParams? = viewParams.getOrNull(position)
}
