package cn.com.garrolix.oneapps.corelib.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The focus marker: shown centred on the point tapped, shrinking to its size, then hidden again.
 */
public class AutoScaleImageView extends AppCompatImageView {
    private static final long SCALE_DURATION = 300;
    private static final long SHOW_DURATION = 800;
    private static final float START_SCALE = 1.5f;

    private final Runnable mHide = () -> setVisibility(View.INVISIBLE);

    public AutoScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param x x of the tap in the parent
     * @param y y of the tap in the parent
     */
    public void startAnim(int x, int y) {
        removeCallbacks(mHide);
        animate().cancel();
        setX(x - getWidth() / 2f);
        setY(y - getHeight() / 2f);
        setScaleX(START_SCALE);
        setScaleY(START_SCALE);
        setVisibility(View.VISIBLE);
        animate().scaleX(1f).scaleY(1f).setDuration(SCALE_DURATION)
                .withEndAction(() -> postDelayed(mHide, SHOW_DURATION));
    }
}
