package cn.com.garrolix.oneapps.corelib.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.garrolix.oneapps.corelib.R;

/**
 * The bar shown once a video is recorded: retake on the left, confirm on the right.
 */
public class BottomConfirmLayout extends FrameLayout {
    private static final long ANIM_DURATION = 200;

    private final View mCancelBtn;
    private final View mConfirmBtn;
    private TypeListener mTypeListener;

    public BottomConfirmLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_bottom_confirm, this, true);
        mCancelBtn = findViewById(R.id.video_type_cancel);
        mConfirmBtn = findViewById(R.id.video_type_confirm);
        mCancelBtn.setOnClickListener(v -> {
            if (mTypeListener != null) {
                mTypeListener.cancel();
            }
        });
        mConfirmBtn.setOnClickListener(v -> {
            if (mTypeListener != null) {
                mTypeListener.confirm();
            }
        });
    }

    public void setTypeListener(TypeListener typeListener) {
        mTypeListener = typeListener;
    }

    /**
     * Both buttons start at the centre and move out to their sides. It runs after the next layout,
     * as the bar is usually made visible just before.
     */
    public void startTypeBtnAnimator() {
        post(() -> {
            moveOutFromCentre(mCancelBtn);
            moveOutFromCentre(mConfirmBtn);
        });
    }

    private void moveOutFromCentre(View button) {
        button.setTranslationX(getWidth() / 2f - (button.getLeft() + button.getWidth() / 2f));
        button.animate().translationX(0f).setDuration(ANIM_DURATION);
    }
}
