package cn.com.garrolix.oneapps.common.widget.curve;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Flies an image along a quadratic Bezier curve from a start point on the screen to the top right
 * corner of a target view (moved left by the x offset), e.g. a "+1" into a badge. Each start
 * flies its own image, added to the root view (a FrameLayout or similar) for the flight.
 */
public class BezierCurveAnim {

    private final ViewGroup mRoot;
    private final Point mStartPoint;
    private final View mTarget;

    private Context mContext;
    private int mImageResId;
    private int mImageWidth;
    private int mImageHeight;
    private int mOffsetX;

    /**
     * @param startPoint where the flight starts, in screen coordinates
     */
    public BezierCurveAnim(ViewGroup root, Point startPoint, View target) {
        mRoot = root;
        mStartPoint = startPoint;
        mTarget = target;
    }

    public void setAnimImage(Context context, int resId, int width, int height) {
        mContext = context;
        mImageResId = resId;
        mImageWidth = width;
        mImageHeight = height;
    }

    public void setOffsetX(int offsetX) {
        mOffsetX = offsetX;
    }

    /**
     * Starts one flight of the given length; the listener hears its end, after the image has
     * been taken off the root.
     */
    public void startAnim(long duration, AnimatorListenerAdapter listener) {
        int[] root = new int[2];
        mRoot.getLocationOnScreen(root);
        int[] target = new int[2];
        mTarget.getLocationOnScreen(target);

        PointF start = new PointF(mStartPoint.x - root[0] - mImageWidth / 2f,
                mStartPoint.y - root[1] - mImageHeight / 2f);
        PointF end = new PointF(target[0] + mTarget.getWidth() - mOffsetX - root[0] - mImageWidth / 2f,
                target[1] - root[1] - mImageHeight / 2f);
        // Rises straight up first, then bends over to the target.
        PointF control = new PointF(start.x, end.y);

        ImageView image = new ImageView(mContext);
        image.setImageResource(mImageResId);
        mRoot.addView(image, new ViewGroup.LayoutParams(mImageWidth, mImageHeight));

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control), start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            PointF point = (PointF) animation.getAnimatedValue();
            image.setTranslationX(point.x);
            image.setTranslationY(point.y);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRoot.removeView(image);
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    /**
     * A point on the quadratic Bezier curve from start to end through the control point.
     */
    private static class BezierEvaluator implements TypeEvaluator<PointF> {
        private final PointF mControl;

        BezierEvaluator(PointF control) {
            mControl = control;
        }

        @Override
        public PointF evaluate(float t, PointF start, PointF end) {
            float u = 1 - t;
            return new PointF(u * u * start.x + 2 * t * u * mControl.x + t * t * end.x,
                    u * u * start.y + 2 * t * u * mControl.y + t * t * end.y);
        }
    }
}
