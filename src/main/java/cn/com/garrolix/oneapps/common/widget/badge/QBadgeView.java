/*
 * Wraps a target view and paints a count badge over it after its children are drawn. Each setter
 * stores its value (dp already turned into pixels) and calls invalidate; dispatchDraw then works
 * out the badge's size and place from those fields on every draw. Only the bounds rect is reused
 * from one draw to the next.
 */
package cn.com.garrolix.oneapps.common.widget.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws a badge over a target view. bindTarget puts the target inside this view, in the place
 * the target had in its parent; the count is drawn over it in a red round badge. The count is
 * also the view's content description, for screen readers.
 */
public class QBadgeView extends FrameLayout implements Badge {

    private static final int BADGE_COLOR = 0xFFE53935;
    private static final float TEXT_SIZE_SP = 10;

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke width starts at 0, so dispatchDraw draws no outline until stroke sets a width
     * above 0.
     */
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled by Gravity.apply on each draw, so no new Rect is made for the bounds.
     */
    private final Rect mBadgeBounds = new Rect();

    private int mBadgeNumber;
    private int mGravity = Gravity.END | Gravity.TOP;
    private float mOffsetX;
    private float mOffsetY;
    private float mPadding;

    public QBadgeView(Context context) {
        super(context);
        mBadgePaint.setColor(BADGE_COLOR);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.WHITE);
        // The size is in sp, so it follows the user's font scale.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
    }

    /**
     * Puts the target inside this view, where the target was in its parent (same index and
     * layout params). The target must have a parent.
     */
    public Badge bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target is removed before this view is added, so the index it leaves free is the one
        // this view takes, with the target's own layout params.
        parent.removeView(target);
        parent.addView(this, index, params);
        // The target fills this view, so the badge is placed against the target's own edges.
        addView(target, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        // A count of 0 or less clears the description, matching the empty badge.
        setContentDescription(badgeNumber > 0 ? String.valueOf(badgeNumber) : null);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = toPixels(offsetX, isDpValue);
        mOffsetY = toPixels(offsetY, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mPadding = toPixels(padding, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        mStrokePaint.setColor(color);
        mStrokePaint.setStrokeWidth(toPixels(width, isDpValue));
        invalidate();
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the badge sits on top of the target.
        super.dispatchDraw(canvas);
        if (mBadgeNumber <= 0) {
            return;
        }
        String text = String.valueOf(mBadgeNumber);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Line height plus padding on both sides. For example, ascent -10, descent 3 and padding 2
        // give 13 + 4 = 17.
        int height = Math.round(metrics.descent - metrics.ascent + 2 * mPadding);
        // The width is never less than the height, so a short count is a circle and a long one a
        // pill. With the height of 17, text 12 wide gives 16, which is raised to 17.
        int width = Math.max(height, Math.round(mTextPaint.measureText(text) + 2 * mPadding));
        // The width by height box is placed in the whole view by gravity and moved inward by the
        // offsets; the layout direction decides which side START and END mean.
        Gravity.apply(mGravity, width, height, new Rect(0, 0, getWidth(), getHeight()),
                Math.round(mOffsetX), Math.round(mOffsetY), mBadgeBounds, getLayoutDirection());
        RectF badge = new RectF(mBadgeBounds);
        // A radius of half the height makes both ends fully round.
        float radius = height / 2f;
        canvas.drawRoundRect(badge, radius, radius, mBadgePaint);
        if (mStrokePaint.getStrokeWidth() > 0) {
            canvas.drawRoundRect(badge, radius, radius, mStrokePaint);
        }
        // Centres the text across by its measured width and down by setting the baseline so that
        // the middle between ascent and descent falls on the badge's centre.
        canvas.drawText(text, badge.centerX() - mTextPaint.measureText(text) / 2,
                badge.centerY() - (metrics.ascent + metrics.descent) / 2, mTextPaint);
    }

    private float toPixels(float value, boolean isDpValue) {
        return isDpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()) : value;
    }
}
