/*
 * Shows a bitmap scaled to fit and centred in the view, with a crop frame over it. The frame is
 * kept in the bitmap's own pixels in mCrop. Each draw maps the frame to view coordinates with
 * mMatrix, and touch drags use that same matrix to map back. Setting the bitmap or the aspect
 * ratio resets the frame to the largest centred one. Drags move the frame but never resize it.
 * getCropRect hands the frame back in bitmap pixels for cutting.
 */
package cn.com.garrolix.oneapps.pictureselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted into the view with a crop frame of a fixed aspect ratio over it; dragging
 * moves the frame over the image. The frame starts as the largest one that fits, centred.
 */
public class RTCropView extends View {

    /**
     * Fills the area outside the frame with a translucent black.
     */
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps bitmap pixels to view pixels; it is rebuilt on every draw, and touch handling reads the
     * scale from the last draw.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * The frame in the bitmap's pixels.
     */
    private final RectF mCrop = new RectF();
    private Bitmap mBitmap;
    private float mAspectRatio;
    private boolean mShowFrame = true;
    private int mGridStrokeWidth = 1;
    /**
     * The last touch position in view pixels, used to turn each move into a delta.
     */
    private float mLastX;
    private float mLastY;

    public RTCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0x99000000);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Width divided by height; 0 or less keeps the image's own ratio.
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        resetCrop();
    }

    public void setCropFrame(boolean showFrame, int gridStrokeWidth) {
        mShowFrame = showFrame;
        // Widths below 1 become 1.
        mGridStrokeWidth = Math.max(1, gridStrokeWidth);
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCrop();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The frame in the bitmap's pixels, inside the bitmap and at least 1x1.
     */
    public Rect getCropRect() {
        Rect rect = new Rect();
        // Rounding can push an edge past the bitmap, so the result is clipped to the bitmap
        // bounds. If rounding leaves it empty, it is widened to 1 pixel in that direction.
        mCrop.round(rect);
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        rect.right = Math.max(rect.right, rect.left + 1);
        rect.bottom = Math.max(rect.bottom, rect.top + 1);
        return rect;
    }

    /**
     * Picks the widest frame of the ratio that fits, then centres it. For example, a 400x300
     * bitmap at ratio 1 gives cropWidth min(400, 300) = 300, so the frame is (50, 0, 350, 300). At
     * 16/9, 300*1.78 = 533 exceeds 400, so the frame is 400x225 with its top at 37.5.
     */
    private void resetCrop() {
        // Before a bitmap arrives there is nothing to size against; setBitmap calls this again.
        if (mBitmap == null) {
            return;
        }
        float width = mBitmap.getWidth();
        float height = mBitmap.getHeight();
        float ratio = mAspectRatio > 0 ? mAspectRatio : width / height;
        float cropWidth = Math.min(width, height * ratio);
        float cropHeight = cropWidth / ratio;
        mCrop.set((width - cropWidth) / 2, (height - cropHeight) / 2,
                (width + cropWidth) / 2, (height + cropHeight) / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales the bitmap uniformly to fit the view and centres it; the frame is mapped
        // with the same matrix.
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        RectF frame = new RectF();
        mMatrix.mapRect(frame, mCrop);

        Path dim = new Path();
        // With even-odd fill, the part inside both rectangles is left unpainted, so only the area
        // outside the frame is dimmed.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dim.addRect(frame, Path.Direction.CW);
        canvas.drawPath(dim, mDimPaint);
        if (mShowFrame) {
            mLinePaint.setStrokeWidth(mGridStrokeWidth * 2f);
            canvas.drawRect(frame, mLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float[] scale = new float[9];
            mMatrix.getValues(scale);
            // Finger movement is in view pixels; dividing by the scale turns it into bitmap
            // pixels. For example, a 2000-px-wide bitmap shown 1000 px wide has scale 0.5, so a
            // 10-px move shifts the frame 20 bitmap pixels.
            float dx = (event.getX() - mLastX) / scale[Matrix.MSCALE_X];
            float dy = (event.getY() - mLastY) / scale[Matrix.MSCALE_Y];
            // Clamps the move so the frame stays inside the bitmap on both sides.
            dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
            dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
            mCrop.offset(dx, dy);
            invalidate();
        }
        // The position is stored on every event, including the down event, so the first move is
        // measured from where the finger landed.
        mLastX = event.getX();
        mLastY = event.getY();
        // Returning true keeps the gesture's later move events coming to this view.
        return true;
    }
}
