package cn.com.garrolix.oneapps.common.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A list row that swipes left to show its buttons. It holds one horizontal ViewGroup: the first
 * child is the row's content, stretched to this view's width, and the children after it are the
 * buttons, off the right edge until the row is swiped. On release the row snaps open when more
 * than half of the buttons show, else shut.
 */
public class RTSwipeView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollStart();

        void onScrollEnd();
    }

    public RTSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0 && width > 0) {
            View content = ((ViewGroup) getChildAt(0)).getChildAt(0);
            content.getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int buttonsWidth = getChildAt(0).getWidth() - getWidth();
            smoothScrollTo(getScrollX() > buttonsWidth / 2 ? buttonsWidth : 0, 0);
        }
        return handled;
    }
}
