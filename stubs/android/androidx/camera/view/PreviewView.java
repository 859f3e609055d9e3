// Stand-in for CameraX (androidx.camera, not served in the version the app uses; a camera device):
// the view that shows a controller's camera. The stand-in camera has no image, so it shows
// nothing; a pinch zooms and a tap focuses through the controller.
package androidx.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.camera.core.MeteringPointFactory;

public class PreviewView extends FrameLayout {
    private CameraController mController;
    private boolean mPinched;
    private final ScaleGestureDetector mScaleDetector;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mPinched = true;
                mController.onPinchToZoom(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setController(CameraController controller) {
        mController = controller;
        controller.attachPreviewSurface();
    }

    /** A pinch goes to the controller's zoom; a short single-finger touch that did not pinch is a tap to focus. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mController == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPinched = false;
        }
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !mPinched
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            mController.onTapToFocus(new MeteringPointFactory(), event.getX(), event.getY());
        }
        return true;
    }
}
