/*
 * Builds the dialog the first time it is shown and keeps it afterwards, so later shows only change
 * the text and reopen it if it is hidden.
 */
package cn.com.garrolix.oneapps.common.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

/**
 * A modal spinner with a message. {@link #show(String)} may be called again while it is shown, to
 * update the message (e.g. progress).
 */
public class ProgressDialog {

    private final ComponentActivity mActivity;
    private Dialog mDialog;
    private TextView mMessageView;

    public ProgressDialog(ComponentActivity activity) {
        mActivity = activity;
    }

    public void show(String message) {
        // Once the activity is finishing or destroyed, nothing is built or shown and the message
        // is dropped.
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        if (mDialog == null) {
            LinearLayout content = new LinearLayout(mActivity);
            content.setGravity(Gravity.CENTER_VERTICAL);
            // 20 dp in pixels, cut down to a whole number.
            int padding = (int) (20 * mActivity.getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);
            content.setBackgroundColor(Color.WHITE);
            content.addView(new ProgressBar(mActivity));
            mMessageView = new TextView(mActivity);
            mMessageView.setTextColor(Color.BLACK);
            mMessageView.setPadding(padding, 0, 0, 0);
            content.addView(mMessageView);
            mDialog = new Dialog(mActivity);
            // Back and outside taps do not close it; only dismiss does.
            mDialog.setCancelable(false);
            mDialog.setContentView(content);
        }
        mMessageView.setText(message);
        // Showing again while it is already up only changes the text.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Does nothing before the first show or when the dialog is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
