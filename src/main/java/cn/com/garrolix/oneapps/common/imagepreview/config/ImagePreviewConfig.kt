package cn.com.garrolix.oneapps.common.imagepreview.config

import cn.com.garrolix.oneapps.common.imagepreview.engine.IImageEngine

/**
 * Settings of the preview screen now open: the engine its pages load pictures with.
 */
object ImagePreviewConfig {

    @JvmStatic
    var imageEngine: IImageEngine? = null

    /** Forgets the settings when the preview closes. */
    @JvmStatic
    fun destroy() {
        imageEngine = null
    }
}
