package cn.com.garrolix.oneapps.corelib.video.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: a red circle in a white ring that turns into a rounded square while a video
 * is recorded, and back into a circle when it stops.
 */
public class AnimSwitchCircleRectangleView extends View {
    private static final long ANIM_DURATION = 200;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mShapeRect = new RectF();
    // 0 is the circle, 1 the square.
    private float mFraction;
    private ValueAnimator mAnimator;

    public AnimSwitchCircleRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mShapePaint.setColor(Color.RED);
    }

    /**
     * @param toRectangle true turns the circle into the square, false the square into the circle
     */
    public void startAnim(boolean toRectangle) {
        cancelAnim();
        mAnimator = ValueAnimator.ofFloat(mFraction, toRectangle ? 1f : 0f);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    /** Back to the circle at once. */
    public void reset() {
        cancelAnim();
        mFraction = 0f;
        invalidate();
    }

    private void cancelAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float ringWidth = size / 16f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRingPaint.setStrokeWidth(ringWidth);
        canvas.drawCircle(cx, cy, size / 2f - ringWidth / 2f, mRingPaint);
        // The circle fills most of the ring; the square is smaller, with small corners.
        float circleHalf = size / 2f - ringWidth * 2f;
        float half = circleHalf - (circleHalf * 0.45f) * mFraction;
        float corner = half - (half * 0.8f) * mFraction;
        mShapeRect.set(cx - half, cy - half, cx + half, cy + half);
        canvas.drawRoundRect(mShapeRect, corner, corner, mShapePaint);
    }
}
