/*
 * Loads an image into an ImageView from one of three kinds of source, chosen by the prefix of the
 * given string: remote URLs, app media ids looked up in the local media store, and plain file
 * paths. When the file is missing, a short toast is shown instead of loading, and a media record
 * whose file is gone is deleted.
 */
package cn.com.garrolix.oneapps.picturepreviewer;

import android.content.Context;
import android.widget.ImageView;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.corelib.picture.ImageEngine;
import cn.com.garrolix.oneapps.db.AppMedia;
import cn.com.garrolix.oneapps.db.AppMediaHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Locale;

public class GlideEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String imageUrl, ImageView imageView) {

        // 仅用于判断前缀，加载时使用原始地址
        String filePathLowerCase = imageUrl.toLowerCase(Locale.ROOT);

        // The prefix check is case-insensitive, so a value starting with HTTP also counts as a
        // URL.
        if (filePathLowerCase.startsWith("http") || filePathLowerCase.startsWith("https")) {
            Glide.with(context).load(imageUrl).into(imageView);

        } else if (filePathLowerCase.startsWith("appimg")) {
            // The lowercased string is the lookup key, so a media id stored with uppercase letters
            // is not found here.
            AppMedia media = AppMediaHelper.queryByMediaId(filePathLowerCase);
            if (media != null) {
                File file = new File(media.getPath());
                if (file.exists()) {
                    // Memory and disk caching are off for local media files, so each load reads
                    // the file from disk.
                    Glide.with(context)
                            .load(file)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView);
                } else {
                    ToastUtils.shortToast(context, R.string.file_not_exist);
                    AppMediaHelper.delete(media);
                }
            } else {
                ToastUtils.shortToast(context, R.string.file_not_exist);
            }
        } else {
            File file = new File(imageUrl);
            if (file.exists()) {
                Glide.with(context).load(file).into(imageView);
            } else {
                ToastUtils.shortToast(context, R.string.file_not_exist);
            }
        }
    }
}
