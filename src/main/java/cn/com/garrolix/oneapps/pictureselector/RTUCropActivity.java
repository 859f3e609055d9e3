/*
 * Crops one or more images in turn on the crop view. Each image is decoded at about screen size,
 * or loaded through the image engine. Each confirm cuts the frame out of the loaded bitmap, scales
 * it down to the maximum size if it is larger, and writes it as JPEG. The crop's details are then
 * appended to a JSON list before the next image loads. After the last image, the result intent is
 * built from the last crop alone or from the whole list. Any load or write failure ends the screen
 * with a crop-error result.
 */
package cn.com.garrolix.oneapps.pictureselector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.TextView;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.base.BaseActivity;

import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.config.PictureMimeType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The crop screen {@link RTUCrop} opens: crops each image in turn to the asked aspect ratio, no
 * larger than the asked size, as JPEG of the asked quality. The result is what PictureSelector
 * reads: for one image the output Uri and its size, for several a JSON array of outputs.
 */
public class RTUCropActivity extends BaseActivity {

    /**
     * All settings come from the intent extras that RTUCrop packs.
     */
    private Bundle mOptions;
    private Uri mInputUri;
    private Uri mOutputUri;
    /**
     * The images to crop in order; mIndex points at the one on screen.
     */
    private final ArrayList<Uri> mSources = new ArrayList<>();
    /**
     * One entry per finished crop, in the same order as mSources.
     */
    private final JSONArray mOutputs = new JSONArray();
    private int mIndex;
    private RTCropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtucrop_activity);
        // An empty bundle stands in for missing extras, so every later lookup falls back to its
        // default.
        mOptions = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mInputUri = mOptions.getParcelable(RTUCrop.EXTRA_INPUT_URI);
        mOutputUri = mOptions.getParcelable(RTUCrop.EXTRA_OUTPUT_URI);
        ArrayList<String> dataSource = mOptions.getStringArrayList(RTUCrop.EXTRA_DATA_SOURCE);
        // With one picked image or none, only the input Uri is cropped. Otherwise every picked
        // path is cropped. Content and http strings are parsed as Uris, and anything else is
        // treated as a file path.
        if (dataSource == null || dataSource.size() <= 1) {
            mSources.add(mInputUri);
        } else {
            for (String path : dataSource) {
                mSources.add(PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)
                        ? Uri.parse(path) : Uri.fromFile(new File(path)));
            }
        }

        getWindow().setStatusBarColor(mOptions.getInt(RTUCrop.Options.STATUS_BAR_COLOR, Color.BLACK));
        if (!mOptions.getBoolean(RTUCrop.Options.DARK_STATUS_BAR_BLACK)) {
            // light icons on the dark bar
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        findViewById(R.id.rtucrop_toolbar).setBackgroundColor(mOptions.getInt(RTUCrop.Options.TOOLBAR_COLOR, Color.DKGRAY));
        int widgetColor = mOptions.getInt(RTUCrop.Options.TOOLBAR_WIDGET_COLOR, Color.WHITE);
        for (int id : new int[]{R.id.rtucrop_cancel, R.id.rtucrop_title, R.id.rtucrop_confirm}) {
            ((TextView) findViewById(id)).setTextColor(widgetColor);
        }
        findViewById(R.id.rtucrop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.rtucrop_confirm).setOnClickListener(v -> cropCurrent());

        mCropView = findViewById(R.id.rtucrop_view);
        float ratioX = mOptions.getFloat(RTUCrop.Options.ASPECT_RATIO_X, 0);
        float ratioY = mOptions.getFloat(RTUCrop.Options.ASPECT_RATIO_Y, 0);
        // A ratio applies only when both parts are positive, e.g. 16 and 9 give 1.78. Otherwise 0
        // is passed, which the view reads as the image's own ratio.
        mCropView.setAspectRatio(ratioX > 0 && ratioY > 0 ? ratioX / ratioY : 0);
        mCropView.setCropFrame(mOptions.getBoolean(RTUCrop.Options.SHOW_CROP_FRAME, true),
                mOptions.getInt(RTUCrop.Options.CROP_GRID_STROKE_WIDTH, 1));
        // Shows the first image, as mIndex starts at 0.
        load();
    }

    private void load() {
        Uri source = mSources.get(mIndex);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The longer screen side bounds the loaded size on both load paths.
        int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        // The engine is used only when the option is set and an engine was stored; its callback
        // lands in onBitmapLoaded just like the direct decode.
        if (mOptions.getBoolean(RTUCrop.Options.CUSTOM_LOADER_BITMAP) && RTUCrop.sImageEngine != null) {
            RTUCrop.sImageEngine.loadImage(this, source, maxSize, maxSize, this::onBitmapLoaded);
        } else {
            onBitmapLoaded(decode(source, maxSize));
        }
    }

    private Bitmap decode(Uri source, int maxSize) {
        // The first stream only reads the image bounds and is spent by it, so the real decode
        // opens a second stream.
        try (InputStream bounds = getContentResolver().openInputStream(source)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bounds, null, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while halving the longer side again would still reach
            // maxSize. For a 4000-px image and maxSize 1920, 4000/2 = 2000 reaches 1920, so the
            // size becomes 2. Then 4000/4 = 1000 does not, so the image decodes at 2000 px.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(source)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            // Null reaches onBitmapLoaded, which ends the screen with an error.
            return null;
        }
    }

    private void onBitmapLoaded(Bitmap bitmap) {
        // A load that completes after the screen started finishing is dropped.
        if (isFinishing()) {
            return;
        }
        if (bitmap == null) {
            finishWithError(new IOException("Cannot load " + mSources.get(mIndex)));
        } else {
            mCropView.setBitmap(bitmap);
        }
    }

    /**
     * The source's crop goes to the destination Uri, the others' to the output folder. Outputs
     * are file Uris.
     */
    private Uri outputUri(int index) {
        Uri source = mSources.get(index);
        if (source.equals(mInputUri)) {
            return mOutputUri;
        }
        // Without an output folder, other crops go beside the destination file. Names carry the
        // time and the index, e.g. CROP_<millis>_2.jpg.
        String dir = mOptions.getString(RTUCrop.Options.CROP_OUTPUT_DIR);
        if (dir == null) {
            dir = new File(mOutputUri.getPath()).getParent();
        }
        return Uri.fromFile(new File(dir, "CROP_" + System.currentTimeMillis() + "_" + index + ".jpg"));
    }

    private void cropCurrent() {
        Bitmap bitmap = mCropView.getBitmap();
        if (bitmap == null) {
            return;
        }
        // The rect is in the pixels of the loaded bitmap, which may be sampled down from the
        // source, so the offsets below are in those pixels too.
        Rect rect = mCropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        int maxWidth = mOptions.getInt(RTUCrop.Options.MAX_SIZE_X, 0);
        int maxHeight = mOptions.getInt(RTUCrop.Options.MAX_SIZE_Y, 0);
        // Scales down only when both limits are set and one is exceeded, keeping the ratio. For
        // example, 1200x800 with limits 600x600 gives scale min(0.5, 0.75) = 0.5, so the result is
        // 600x400. Each side is kept at 1 px or more.
        if (maxWidth > 0 && maxHeight > 0 && (cropped.getWidth() > maxWidth || cropped.getHeight() > maxHeight)) {
            float scale = Math.min(maxWidth / (float) cropped.getWidth(), maxHeight / (float) cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        Uri output = outputUri(mIndex);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality defaults to 90 when none was asked for.
            cropped.compress(Bitmap.CompressFormat.JPEG, mOptions.getInt(RTUCrop.Options.COMPRESSION_QUALITY, 90), out);
            mOutputs.put(new JSONObject()
                    .put("outPutPath", file.getPath())
                    .put("imageWidth", cropped.getWidth())
                    .put("imageHeight", cropped.getHeight())
                    .put("offsetX", rect.left)
                    .put("offsetY", rect.top)
                    .put("aspectRatio", rect.width() / (double) rect.height()));
        } catch (IOException | JSONException e) {
            finishWithError(e);
            return;
        }
        // When images remain, the next one loads and the screen stays open.
        if (++mIndex < mSources.size()) {
            load();
            return;
        }
        Intent data = new Intent();
        // A single crop returns its Uri and size as separate extras. Several crops return the JSON
        // list as a string under the same output key.
        if (mSources.size() == 1) {
            data.putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, cropped.getWidth())
                    .putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropped.getHeight())
                    .putExtra(Crop.EXTRA_OUTPUT_OFFSET_X, rect.left)
                    .putExtra(Crop.EXTRA_OUTPUT_OFFSET_Y, rect.top)
                    .putExtra(Crop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, rect.width() / (float) rect.height());
        } else {
            data.putExtra(MediaStore.EXTRA_OUTPUT, mOutputs.toString());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithError(Throwable error) {
        // The throwable travels in the result under Crop.EXTRA_ERROR.
        setResult(Crop.RESULT_CROP_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
        finish();
    }
}
