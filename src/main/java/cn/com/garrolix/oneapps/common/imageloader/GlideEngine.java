/*
 * Adapts Glide to PictureSelector's ImageEngine through one shared instance, which
 * createGlideEngine hands out. Every method first runs isAlive, which walks down through
 * ContextWrapper layers until it reaches an Activity. Only a finishing or destroyed Activity
 * blocks the call, so a context with no Activity underneath goes through. Plain loads take the
 * view's size, while album covers and grid cells are fixed squares, cropped to fill, with a
 * placeholder shown until the picture arrives.
 */
package cn.com.garrolix.oneapps.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Loads the pictures of PictureSelector's screens with Glide. Loads for a finished or destroyed
 * activity are skipped.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Size, in pixels, of the album covers and grid cells.
     */
    private static final int COVER_SIZE = 180;
    private static final int GRID_SIZE = 200;

    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (isAlive(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (isAlive(context)) {
            // Decodes at maxWidth x maxHeight instead of the view's measured size.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (isAlive(context)) {
            // asBitmap decodes a still bitmap, so an animated file shows as a single frame in the
            // cover.
            Glide.with(context).asBitmap().load(url).override(COVER_SIZE, COVER_SIZE).centerCrop()
                    .placeholder(R.drawable.ps_image_placeholder).into(imageView);
        }
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (isAlive(context)) {
            Glide.with(context).load(url).override(GRID_SIZE, GRID_SIZE).centerCrop()
                    .placeholder(R.drawable.ps_image_placeholder).into(imageView);
        }
    }

    @Override
    public void pauseRequests(Context context) {
        if (isAlive(context)) {
            // Pauses the requests of this context's RequestManager until resumeRequests is called
            // for the same context.
            Glide.with(context).pauseRequests();
        }
    }

    @Override
    public void resumeRequests(Context context) {
        if (isAlive(context)) {
            Glide.with(context).resumeRequests();
        }
    }

    private static boolean isAlive(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // && binds before ||, so this is true for any non-Activity, and otherwise only when the
        // Activity is neither finishing nor destroyed.
        return !(context instanceof Activity)
                || !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
    }
}
