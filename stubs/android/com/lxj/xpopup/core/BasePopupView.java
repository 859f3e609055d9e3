// Stand-in for the XPopup popup library (not served by any registry): a popup is a full-size view
// laid over the host Activity's window. show() attaches it on top of the window's decor view,
// building its content the first time; dismiss() takes it off again. No animations, no blur, and
// the back key is not intercepted.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {

    /** Colour of the shade drawn over the window around the popup's content. */
    private static final int SHADE_COLOR = 0x7F000000;

    /** Gravity of the content inside the popup; NO_GRAVITY means the content fills the popup. */
    private final int contentGravity;

    private boolean created;
    private boolean dismissOnTouchOutside = true;
    /** Whether the current touch went down outside the content. */
    private boolean downOutside;

    public BasePopupView(Context context) {
        this(context, Gravity.NO_GRAVITY);
    }

    BasePopupView(Context context, int contentGravity) {
        super(context);
        this.contentGravity = contentGravity;
        setBackgroundColor(SHADE_COLOR);
    }

    /** The layout inflated as the popup's content the first time it is shown; 0 inflates nothing. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the content is in place and before the first onShow(). */
    protected void onCreate() {
    }

    /** Called each time the popup has been put on screen. */
    protected void onShow() {
    }

    /** Called each time the popup has been taken off screen. */
    protected void onDismiss() {
    }

    /** Set by XPopup.Builder: whether a tap on the shade outside the content dismisses the popup. */
    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    /**
     * Lays the popup over the host Activity's window. Does nothing if it is already showing.
     *
     * @throws IllegalStateException if the popup's context is not (a wrapper of) an Activity
     */
    public BasePopupView show() {
        if (isShow()) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("A popup can only be shown with an Activity context");
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                View content = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
                addView(content, placeContent(content.getLayoutParams()));
            }
            onCreate();
        }
        onShow();
        return this;
    }

    /** Takes the popup off the window. Does nothing if it is not showing. */
    public void dismiss() {
        ViewParent parent = getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) parent).removeView(this);
        onDismiss();
    }

    /** Whether the popup is on a window now. */
    public boolean isShow() {
        return getParent() != null;
    }

    /** Layout params that put a content view where this kind of popup keeps its content. */
    FrameLayout.LayoutParams placeContent(ViewGroup.LayoutParams declared) {
        FrameLayout.LayoutParams params;
        if (contentGravity == Gravity.NO_GRAVITY) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (declared != null) {
            params = new FrameLayout.LayoutParams(declared.width, declared.height);
            if (declared instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) declared;
                params.setMargins(margins.leftMargin, margins.topMargin,
                        margins.rightMargin, margins.bottomMargin);
            }
        } else {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = contentGravity;
        return params;
    }

    /**
     * The popup takes every touch, so nothing under it reacts. A tap that starts and ends on the
     * shade (outside every content view) is a click on the popup itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downOutside = isOutsideContent(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (downOutside && isOutsideContent(event.getX(), event.getY())) {
                    performClick();
                }
                downOutside = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downOutside = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** A click on the shade: dismisses the popup unless told not to. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (dismissOnTouchOutside) {
            dismiss();
        }
        return true;
    }

    private boolean isOutsideContent(float x, float y) {
        Rect bounds = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(bounds);
            if (bounds.contains((int) x, (int) y)) {
                return false;
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }
}
