/*
 * Turns the bitmap's ARGB pixels into a luminance source and binarizes it, then runs a reader that
 * keeps the same hints for every call.
 */
package cn.com.garrolix.oneapps.corelib.scan.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a barcode (any format zxing knows) from a still picture.
 */
public class BitmapDecoder {

    private final MultiFormatReader mReader = new MultiFormatReader();

    public BitmapDecoder(Context context) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Asks zxing to search more thoroughly, at the cost of time.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // The text found in the code is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    /**
     * The code in the picture, or null when there is none (or no picture).
     */
    public Result getRawResult(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int for each pixel, filled row by row with a stride of the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // decodeWithState uses the hints set in the constructor instead of setting them again.
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Resets the reader after every attempt, whether it found a code or not.
            mReader.reset();
        }
    }
}
