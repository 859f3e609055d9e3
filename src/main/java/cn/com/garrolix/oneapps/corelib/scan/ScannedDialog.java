/*
 * Shows a bottom dialog that lists scanned code items through RTRecyclerViewAdapter, with a title
 * count, a close button and a confirm button. Callers fill it with setData and setCount, register
 * listeners, then call showDialog. showDialog picks the list or an empty image and shows the
 * dialog once until it is cancelled. Count changes from rows reach the caller's listener as
 * differences. Afterwards the list or the empty image is shown depending on mCount, which the
 * caller updates through setCount.
 */
package cn.com.garrolix.oneapps.corelib.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.garrolix.oneapps.common.appconfig.AppConfigManager;
import cn.com.garrolix.oneapps.common.util.Utils;
import cn.com.garrolix.oneapps.corelib.R;
import cn.com.garrolix.oneapps.corelib.utils.DensityUtils;

import java.util.List;

public class ScannedDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }
    public interface OnChangeItemCountListener {
        void onChanged(int count);
    }

    /**
     * Set in showDialog and cleared by the cancel listener or a show that throws, so repeat show
     * calls are ignored until the dialog is cancelled.
     */
    public boolean isShowing = false;

    protected Activity mActivity;
    protected Dialog mDialog;
    private View mDialogView;

    private TextView mTitleCountTV;
    private View mConfirmBtn;
    private RecyclerView mRecyclerView;
    private RTRecyclerViewAdapter mRecyclerViewAdapter;
    private ImageView mNoDataIv;

    /**
     * Last value from setCount; after a row's count change it decides whether the list or the
     * empty image shows.
     */
    private int mCount;

    private OnConfirmListener mOnConfirmListener;
    private DialogInterface.OnCancelListener mOnCancelListener;


    /**
     * initView must run before initDialog, which sets the inflated view as the dialog's content.
     */
    public ScannedDialog(Activity activity) {
        mActivity = activity;
        initView();
        initDialog();
    }

    private void initView() {
        mDialogView = View.inflate(mActivity, R.layout.scanned_dialog, null);

        // Closing goes through cancel, so the cancel listener resets isShowing and calls the
        // caller's cancel listener.
        mDialogView.findViewById(R.id.title_close_img).setOnClickListener(v -> mDialog.cancel());
        mTitleCountTV = mDialogView.findViewById(R.id.title_count_tv);
        mConfirmBtn = mDialogView.findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(v -> {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm();
            }
        });

        // The confirm button's rounded background is recolored only when a primary theme color is
        // configured.
        if (!TextUtils.isEmpty(AppConfigManager.getConfig().getThemeColorPrimary())) {
            int themeColor = Color.parseColor(AppConfigManager.getConfig().getThemeColorPrimary());
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.blue_round_corner_bg);

            drawable = Utils.changeDrawableColor(drawable, themeColor);
            mConfirmBtn.setBackground(drawable);
        }

        mRecyclerView = mDialogView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemViewCacheSize(4);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 12dp gap above every row, the first row included.
                outRect.top = DensityUtils.dp2Px(mRecyclerView.getContext(), 12);
            }
        });
        mRecyclerViewAdapter = new RTRecyclerViewAdapter();
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        mNoDataIv = mDialogView.findViewById(R.id.no_data_iv);
    }

    private void initDialog() {
        mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        mDialog.setContentView(mDialogView);

        Window window = mDialog.getWindow();
        // ADJUST_PAN shifts the window so a focused count field stays visible above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        WindowManager windowManager = mActivity.getWindowManager();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        attributes.y = metrics.heightPixels;
        attributes.width = metrics.widthPixels;
        // Full screen width and two thirds of the screen height, divided before multiplying: 2000
        // pixels gives 666 * 2 = 1332.
        attributes.height = metrics.heightPixels / 3 * 2;
        window.setAttributes(attributes);

        window.setWindowAnimations(R.style.bottom_dialog_anim);

        mDialog.setOnCancelListener(dialog -> {
            isShowing = false;

            if (null != mOnCancelListener) {
                mOnCancelListener.onCancel(dialog);
            }
        });
    }

    /**
     * 取消
     */
    public void cancel() {
        if (null != mDialog) {
            mDialog.cancel();
        }
    }

    /**
     * 设置取消回调
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    /**
     * 设置确认回调
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    /**
     * 显示
     */
    public void showDialog() {

        if (isShowing) { return;}

        // The choice between the empty image and the list is made again on each show, from the
        // adapter's current list.
        if (mRecyclerViewAdapter == null || mRecyclerViewAdapter.isEmpty()) {
            mNoDataIv.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoDataIv.setVisibility(View.GONE);
        }

        isShowing = true;
        show();
    }

    private void show() {
        try {
            if (isActivityFinished()) {
                return;
            }

            // Shows nothing while the activity is null or finishing. An exception from show clears
            // isShowing, so a later call can try again.
            if (null != mDialog && !mDialog.isShowing()) {
                mDialog.show();
            }
        } catch (Throwable e) {
            isShowing = false;
            e.printStackTrace();
        }
    }

    public void setCount(int count) {
        mCount = count;

        // A count of zero or below hides the title count; 3 shows "(3)".
        if (null != mTitleCountTV && count > 0) {
            mTitleCountTV.setVisibility(View.VISIBLE);
            mTitleCountTV.setText("(" + mCount + ")");
        } else if (null != mTitleCountTV) {
            mTitleCountTV.setVisibility(View.GONE);
        }
    }

    public void setData(List<CodeItem> data) {
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setData(data);
        }
    }

    public void setOnChangeItemCountListener(OnChangeItemCountListener listener) {
        if (mRecyclerViewAdapter != null) {
            // The caller's listener runs first, so a setCount made inside it sets the mCount
            // checked here. The listener is called without a null check, so it must not be null.
            mRecyclerViewAdapter.setOnChangeItemCountListener(count -> {

                listener.onChanged(count);

                if (mCount > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mNoDataIv.setVisibility(View.GONE);
                } else {
                    mNoDataIv.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * A null activity counts as finished.
     */
    private boolean isActivityFinished() {
        return (mActivity == null) || mActivity.isFinishing();
    }

}
