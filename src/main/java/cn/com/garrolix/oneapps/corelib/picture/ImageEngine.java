/*
 * Abstraction for loading the image at a URL into an ImageView.
 */
package cn.com.garrolix.oneapps.corelib.picture;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载引擎
 *
 */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView view);
}
