/*
 * Rebuilds one equal child view for each adapter item, then keeps the lit segment in step with the
 * pager through a page change callback. The item count is read once, when setViewPager is called.
 */
package cn.com.garrolix.oneapps.common.widget.pagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A line under a pager, cut into one segment a page; the segment of the current page is lit
 * (and selected).
 */
public class ViewPagerIndicator extends LinearLayout {
    private static final int COLOR_CURRENT = Color.WHITE;
    private static final int COLOR_OTHER = 0x66FFFFFF;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Draws one segment for each page of the pager's adapter and follows its current page. */
    public void setViewPager(ViewPager2 viewPager) {
        removeAllViews();
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // About 1 dp, put on both sides of each segment, so neighbours are about 2 dp apart.
        int gap = Math.round(getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Zero width with weight 1 shares the row evenly among all segments.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(gap, 0, gap, 0);
            addView(new View(getContext()), params);
        }
        // Lights the current page at once, since the callback only hears later page changes.
        select(viewPager.getCurrentItem());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    /**
     * A position with no segment leaves every segment unlit.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View segment = getChildAt(i);
            segment.setSelected(i == position);
            segment.setBackgroundColor(i == position ? COLOR_CURRENT : COLOR_OTHER);
        }
    }
}
