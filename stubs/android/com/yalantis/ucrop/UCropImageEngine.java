// Stand-in for uCrop's image-engine type (com.yalantis.ucrop, not served): how a crop screen has the app load
// a picture, into a view or as a bitmap no larger than the size asked for (null when it cannot be loaded).
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.interfaces.OnCallbackListener;

public interface UCropImageEngine {

    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);
}
