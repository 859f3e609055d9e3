/*
 * Fluent builder that collects a context, an image engine, a URL list and a start index, then
 * hands them all to an ImagePreviewDialog in show(). The setters only store values and return
 * this, so they can be chained in any order before show. None of the values are checked, so unset
 * fields reach the dialog as null, or as index 0.
 */
package cn.com.garrolix.oneapps.corelib.picture;

import android.content.Context;

import cn.com.garrolix.oneapps.corelib.widget.ImagePreviewDialog;

import java.util.List;

/**
 * 图片浏览
 *
 */
public class ImagePreviewer {
    private Context mContext;
    private ImageEngine mImageEngine;
    private List<String> mUrls;
    private int mCurrentIndex;

    private ImagePreviewer(Context context) {
        mContext = context;
    }

    public static ImagePreviewer withContext(Context context) {
        return new ImagePreviewer(context);
    }

    public ImagePreviewer setImageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    public ImagePreviewer setUrls(List<String> urls) {
        mUrls = urls;
        return this;
    }

    public ImagePreviewer setCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
        return this;
    }

    public void show() {
        ImagePreviewDialog lookAnnexDialog = new ImagePreviewDialog(mContext);
        lookAnnexDialog.setSelectedIndex(mCurrentIndex);
        lookAnnexDialog.setUrls(mUrls);
        lookAnnexDialog.setImageEngine(mImageEngine);
        lookAnnexDialog.show();
    }
}
