/*
 * Rows are rebuilt from the stored item list each time show runs, so setItems and
 * setOnItemClickListener take effect at the next show. The window is then pinned to the bottom,
 * full width and transparent, before the dialog appears.
 */
package cn.com.garrolix.oneapps.corelib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrolix.oneapps.corelib.R;
import cn.com.garrolix.oneapps.corelib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom of the screen: one row per item and a Cancel row under them. Tapping an
 * item calls the item listener (which dismisses the sheet); Cancel, back and a tap outside cancel
 * it, which calls the cancel listener.
 */
public class ActionSheet extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(ActionSheet dialog, int item);
    }

    private final LinearLayout mItemsView;
    /**
     * Starts empty, so showing without setItems gives only the Cancel row.
     */
    private List<String> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ActionSheet(Activity activity) {
        super(activity);
        mItemsView = new LinearLayout(activity);
        mItemsView.setOrientation(LinearLayout.VERTICAL);
        mItemsView.setBackgroundColor(Color.WHITE);
        setContentView(mItemsView);
        setCanceledOnTouchOutside(true);
    }

    public void setItems(List<String> items) {
        // Copied, so later changes to the caller's list leave the sheet alone until setItems is
        // called again.
        mItems = new ArrayList<>(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void show() {
        // Clears rows from an earlier show; without it, rows would pile up on each show.
        mItemsView.removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            // Captures this row's index for the lambda: the third item reports 2.
            int item = i;
            addRow(mItems.get(i), v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(this, item);
                } else {
                    // Without a listener an item tap only dismisses; unlike cancel, this does not
                    // call the cancel listener.
                    dismiss();
                }
            });
        }
        addRow(getContext().getString(R.string.button_cancel), v -> cancel());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    private void addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(17);
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER);
        // 52 dp, converted and rounded for the screen: at density 2.0 this is 104 px.
        row.setMinHeight(DensityUtils.dip2px(getContext(), 52));
        row.setOnClickListener(listener);
        mItemsView.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
