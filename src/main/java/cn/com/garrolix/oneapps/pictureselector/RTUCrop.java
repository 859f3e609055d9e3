package cn.com.garrolix.oneapps.pictureselector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.UCropImageEngine;

import java.util.ArrayList;

/**
 * Crop launcher for PictureSelector's crop engine: opens {@link RTUCropActivity} on the source
 * image (and, when several images were picked, on each of them in turn) and returns the result to
 * the picker's fragment in the form PictureSelector reads (see {@code Crop}).
 */
public class RTUCrop {

    static final String EXTRA_INPUT_URI = "rtucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "rtucrop.OutputUri";
    static final String EXTRA_DATA_SOURCE = "rtucrop.DataSource";

    /**
     * The engine of the crop started last; an engine cannot travel in an Intent.
     */
    static UCropImageEngine sImageEngine;

    private final Intent mCropIntent = new Intent();
    private final Bundle mCropOptionsBundle = new Bundle();

    private RTUCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        mCropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        mCropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
        mCropOptionsBundle.putStringArrayList(EXTRA_DATA_SOURCE, dataSource);
    }

    /**
     * @param dataSource the paths of all picked images; the source is one of them
     */
    public static RTUCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new RTUCrop(source, destination, dataSource);
    }

    public RTUCrop withOptions(Options options) {
        mCropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        sImageEngine = engine;
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        mCropIntent.setClass(context, RTUCropActivity.class);
        mCropIntent.putExtras(mCropOptionsBundle);
        fragment.startActivityForResult(mCropIntent, requestCode);
    }

    /**
     * What the crop screen is asked for. It has no bottom controls, no free-style frame, no grid, no
     * circle and no skip button, so those settings only say what it already does.
     */
    public static class Options {
        static final String HIDE_BOTTOM_CONTROLS = "rtucrop.HideBottomControls";
        static final String FREE_STYLE_CROP = "rtucrop.FreeStyleCrop";
        static final String SHOW_CROP_FRAME = "rtucrop.ShowCropFrame";
        static final String SHOW_CROP_GRID = "rtucrop.ShowCropGrid";
        static final String CROP_GRID_STROKE_WIDTH = "rtucrop.CropGridStrokeWidth";
        static final String CIRCLE_DIMMED_LAYER = "rtucrop.CircleDimmedLayer";
        static final String ASPECT_RATIO_X = "rtucrop.AspectRatioX";
        static final String ASPECT_RATIO_Y = "rtucrop.AspectRatioY";
        static final String MAX_SIZE_X = "rtucrop.MaxSizeX";
        static final String MAX_SIZE_Y = "rtucrop.MaxSizeY";
        static final String COMPRESSION_QUALITY = "rtucrop.CompressionQuality";
        static final String CROP_OUTPUT_DIR = "rtucrop.CropOutputDir";
        static final String DRAG_SMOOTH_TO_CENTER = "rtucrop.DragSmoothToCenter";
        static final String CUSTOM_LOADER_BITMAP = "rtucrop.CustomLoaderBitmap";
        static final String FORBID_SKIP_CROP = "rtucrop.ForbidSkipCrop";
        static final String DARK_STATUS_BAR_BLACK = "rtucrop.DarkStatusBarBlack";
        static final String STATUS_BAR_COLOR = "rtucrop.StatusBarColor";
        static final String TOOLBAR_COLOR = "rtucrop.ToolbarColor";
        static final String TOOLBAR_WIDGET_COLOR = "rtucrop.ToolbarWidgetColor";

        private final Bundle mOptionBundle = new Bundle();

        public Options() {
        }

        Bundle getOptionBundle() {
            return mOptionBundle;
        }

        public void setHideBottomControls(boolean hide) {
            mOptionBundle.putBoolean(HIDE_BOTTOM_CONTROLS, hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            mOptionBundle.putBoolean(FREE_STYLE_CROP, enabled);
        }

        public void setShowCropFrame(boolean show) {
            mOptionBundle.putBoolean(SHOW_CROP_FRAME, show);
        }

        public void setShowCropGrid(boolean show) {
            mOptionBundle.putBoolean(SHOW_CROP_GRID, show);
        }

        public void setCropGridStrokeWidth(int width) {
            mOptionBundle.putInt(CROP_GRID_STROKE_WIDTH, width);
        }

        public void setCircleDimmedLayer(boolean circle) {
            mOptionBundle.putBoolean(CIRCLE_DIMMED_LAYER, circle);
        }

        public void withAspectRatio(float x, float y) {
            mOptionBundle.putFloat(ASPECT_RATIO_X, x);
            mOptionBundle.putFloat(ASPECT_RATIO_Y, y);
        }

        public void withMaxResultSize(int width, int height) {
            mOptionBundle.putInt(MAX_SIZE_X, width);
            mOptionBundle.putInt(MAX_SIZE_Y, height);
        }

        /**
         * JPEG quality of the cropped image, 0 to 100.
         */
        public void setCompressionQuality(int quality) {
            mOptionBundle.putInt(COMPRESSION_QUALITY, quality);
        }

        /**
         * Where the crops of the other picked images go (the source's goes to the destination).
         */
        public void setCropOutputPathDir(String dir) {
            mOptionBundle.putString(CROP_OUTPUT_DIR, dir);
        }

        public void isCropDragSmoothToCenter(boolean smooth) {
            mOptionBundle.putBoolean(DRAG_SMOOTH_TO_CENTER, smooth);
        }

        /**
         * Loads the image through the image engine rather than by decoding it directly.
         */
        public void isUseCustomLoaderBitmap(boolean custom) {
            mOptionBundle.putBoolean(CUSTOM_LOADER_BITMAP, custom);
        }

        public void isForbidSkipMultipleCrop(boolean forbid) {
            mOptionBundle.putBoolean(FORBID_SKIP_CROP, forbid);
        }

        public void isDarkStatusBarBlack(boolean black) {
            mOptionBundle.putBoolean(DARK_STATUS_BAR_BLACK, black);
        }

        public void setStatusBarColor(int color) {
            mOptionBundle.putInt(STATUS_BAR_COLOR, color);
        }

        public void setToolbarColor(int color) {
            mOptionBundle.putInt(TOOLBAR_COLOR, color);
        }

        public void setToolbarWidgetColor(int color) {
            mOptionBundle.putInt(TOOLBAR_WIDGET_COLOR, color);
        }
    }
}
