/*
 * Binds a list of scanned code items to swipeable rows, each showing the code text and an editable
 * count with minus and plus buttons, a delete action and a modify action. Every count change,
 * whether typed or from the buttons, goes through the row's text watcher. The watcher keeps the
 * value between 1 and CodeItem.MAX_COUNT, writes it into the item and reports the difference to
 * the registered count listener. Deleting a row reports the negated count of that row. The modify
 * action opens ModifyBarCodePopup, whose confirm callback writes the new text back into the item.
 * The list given to setData is held and changed in place.
 */
package cn.com.garrolix.oneapps.corelib.scan;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.garrolix.oneapps.common.appconfig.AppConfigManager;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.common.util.Utils;
import cn.com.garrolix.oneapps.common.widget.swipe.RTSwipeView;
import cn.com.garrolix.oneapps.corelib.R;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;
import java.util.List;

public class RTRecyclerViewAdapter extends RecyclerView.Adapter<RTRecyclerViewAdapter.MyViewHolder> implements RTSwipeView.OnScrollListener  {


    /**
     * Upper bound for a row's count; typed values above it are cut back to it.
     */
    private final int ITEM_MAX_COUNT = CodeItem.MAX_COUNT;
    /**
     * Lower bound for a row's count; empty or "0" input is recorded as this value.
     */
    private final int ITEM_MIN_COUNT = 1;

    /**
     * Receives each count change as a signed difference, not as the new total.
     */
    private ScannedDialog.OnChangeItemCountListener onChangeItemCountListener;

    private List<CodeItem> dataList = new ArrayList<>();

    public RTRecyclerViewAdapter() {

    }

    /**
     * Keeps the caller's list itself, so deletions and count edits made here show in the caller's
     * list; a null list shows no rows.
     */
    public void setData(List<CodeItem> data) {
        dataList = data;
        notifyDataSetChanged();
    }


    /**
     * True for a null or empty list; ScannedDialog uses it to choose between the list and the
     * empty image.
     */
    public boolean isEmpty() {

        if(dataList == null || dataList.isEmpty()) {
            return true;
        }

        return false;
    }

    public void setOnChangeItemCountListener(ScannedDialog.OnChangeItemCountListener onChangeItemCountListener) {
        this.onChangeItemCountListener = onChangeItemCountListener;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rt_swipe_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        viewHolder.codeContentTv.setTag(position);
        viewHolder.codeContentTv.setText(dataList.get(position).getContent());
        // A recycled holder still carries the watcher of its last bind: one watcher per holder.
        if (viewHolder.countWatcher != null) {
            viewHolder.countEt.removeTextChangedListener(viewHolder.countWatcher);
        }
        // Set while no watcher is attached, so loading the stored count neither reports a change
        // nor shows a toast.
        viewHolder.countEt.setText(String.valueOf(dataList.get(position).getCount()));

        // Kept in the holder so the next bind of this holder can remove it before attaching its
        // own.
        viewHolder.countEt.addTextChangedListener(viewHolder.countWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or "0" input is taken as 1: the change is still recorded below with 1 as
                // the new count, while afterTextChanged puts a visible 1 back into the field.
                if (TextUtils.isEmpty(s) || "0".equals(s.toString())) {
                    s = String.valueOf(ITEM_MIN_COUNT);
                    ToastUtils.showToast(viewHolder.countEt.getContext().getApplicationContext(), R.string.tips_scan_mincount);
                } else if (!Utils.isNumeric(s.toString())) {
                    ToastUtils.showToast(viewHolder.countEt.getContext().getApplicationContext(), R.string.tips_scan_inputnumber);
                    return;
                } else if (Integer.parseInt(s.toString()) > ITEM_MAX_COUNT) {
                    s = String.valueOf(ITEM_MAX_COUNT);
                    ToastUtils.showToast(viewHolder.countEt.getContext().getApplicationContext(), R.string.tips_scan_maxcount);
                    viewHolder.countEt.setText(s);
                    viewHolder.countEt.setSelection(s.length());
                    return;
                }


                // The holder's current adapter position picks the item here. The difference is
                // reported before the item is updated: with a stored count of 3 and 5 typed, the
                // listener gets 2 and the item then holds 5.
                int preCount = dataList.get(viewHolder.getAbsoluteAdapterPosition()).getCount();
                int currentCount = Integer.parseInt(s.toString());

                if(onChangeItemCountListener != null) {
                    onChangeItemCountListener.onChanged(currentCount - preCount);
                }

                dataList.get(viewHolder.getAbsoluteAdapterPosition()).setCount(currentCount);


                // Dims the button that can go no further: minus at 1, plus at or above the
                // maximum.
                if(currentCount == ITEM_MIN_COUNT) {
                    viewHolder.decreaseImg.setAlpha(0.5f);
                    viewHolder.increaseImg.setAlpha(1f);

                } else if(currentCount >= ITEM_MAX_COUNT) {
                    viewHolder.decreaseImg.setAlpha(1f);
                    viewHolder.increaseImg.setAlpha(0.5F);
                } else {
                    viewHolder.increaseImg.setAlpha(1f);
                    viewHolder.decreaseImg.setAlpha(1f);
                }

            }

            // Edits made here fire onTextChanged again. An empty field gets "1"; a lone "0" is
            // deleted, which leads to the empty case and then to "1"; for non-numeric text the
            // last character is removed.
            @Override
            public void afterTextChanged(Editable s) {
                //解决edittext中不能以0开头
                if (TextUtils.isEmpty(s)) {
                    s.append(String.valueOf(ITEM_MIN_COUNT));
                } else if ("0".equals(s.toString())) {
                    s.delete(0, s.length());
                } else if (!Utils.isNumeric(s.toString())) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });

        // Applies the same dimming as the watcher, based on the stored count when the row is
        // bound.
        if(dataList.get(position).getCount() == ITEM_MIN_COUNT) {
            viewHolder.decreaseImg.setAlpha(0.5f);
            viewHolder.increaseImg.setAlpha(1f);
        } else if(dataList.get(position).getCount() == ITEM_MAX_COUNT) {
            viewHolder.increaseImg.setAlpha(0.5F);
            viewHolder.decreaseImg.setAlpha(1f);
        } else {
            viewHolder.increaseImg.setAlpha(1f);
            viewHolder.decreaseImg.setAlpha(1f);
        }


        // Both buttons only rewrite the field; the watcher then stores the new count and reports a
        // difference of -1 or +1. They read the count at the position captured at bind time.
        viewHolder.decreaseImg.setOnClickListener(v -> {
            int itemNum = dataList.get(position).getCount();
            if(itemNum > ITEM_MIN_COUNT) {
                itemNum-- ;

                viewHolder.countEt.setText(String.valueOf(itemNum));
                viewHolder.countEt.setSelection(viewHolder.countEt.getText().length());

            } else {
                // At 1, pressing minus shows a long toast instead of going lower.
                ToastUtils.longToast(viewHolder.decreaseImg.getContext(), R.string.tips_scan_clear);
            }
        });

        viewHolder.increaseImg.setOnClickListener(v -> {
            int itemNum = dataList.get(position).getCount();
            if(itemNum < ITEM_MAX_COUNT) {
                itemNum ++;

                viewHolder.countEt.setText(String.valueOf(itemNum));
                viewHolder.countEt.setSelection(viewHolder.countEt.getText().length());
            } else {
                ToastUtils.longToast(viewHolder.decreaseImg.getContext(), R.string.tips_scan_maxcount);

            }
        });


        // The negated count lets the listener take the whole row off its total; for example, a row
        // of 4 sends -4. The whole list is then rebound.
        viewHolder.delete.setOnClickListener(v -> {
            if(onChangeItemCountListener != null) {
                onChangeItemCountListener.onChanged(-dataList.get(position).getCount());
            }

            dataList.remove(position);
            notifyDataSetChanged();
        });

        // Edits the code's text in ModifyBarCodePopup; confirm stores it in the row's item.
        viewHolder.modify.setOnClickListener(v -> {
            ModifyBarCodePopup popup = new ModifyBarCodePopup(v.getContext());
            popup.setContent(dataList.get(position).getContent());
            // The bound position travels with the popup and comes back in the confirm callback,
            // which refreshes only that row.
            popup.setPosition(position);
            popup.setOnConfirmListener((content, pos) -> {
                dataList.get(pos).setContent(content);
                notifyItemChanged(pos);
            });
            new XPopup.Builder(v.getContext()).asCustom(popup).show();
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Swipe scroll start and end need no action in this adapter.
     */
    @Override
    public void onScrollStart() {

    }


    @Override
    public void onScrollEnd() {

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView codeContentTv;
        private final ImageView decreaseImg;
        private final EditText countEt;
        private final ImageView increaseImg;
        private final TextView delete;
        private TextView modify;
        /**
         * Watcher attached by the latest bind of this holder, or null before the first bind.
         */
        private TextWatcher countWatcher;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            codeContentTv = itemView.findViewById(R.id.code_content_tv);
            decreaseImg = itemView.findViewById(R.id.decrease_img);
            countEt = itemView.findViewById(R.id.count_et);
            increaseImg = itemView.findViewById(R.id.increase_img);

            // Tints both count buttons only when the config has a non-empty primary color string.
            if (!TextUtils.isEmpty(AppConfigManager.getConfig().getThemeColorPrimary())) {
                int themeColor = Color.parseColor(AppConfigManager.getConfig().getThemeColorPrimary());

                increaseImg.setColorFilter(themeColor);
                decreaseImg.setColorFilter(themeColor);
            }

            delete = itemView.findViewById(R.id.delete);
            modify = itemView.findViewById(R.id.modify);
        }
    }


    /**
     * Full-screen text editor for one code's content. setContent and setPosition must be called
     * before the popup is shown, because onCreate reads content to prefill the field and onClick
     * passes position back.
     */
    public static class ModifyBarCodePopup extends FullScreenPopupView implements View.OnClickListener {

        private EditText editText;

        private OnConfirmListener onConfirmListener;

        private String content;
        private int position;


        public ModifyBarCodePopup(@NonNull Context context) {
            super(context);
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.barcode_modify;
        }

        @Override
        protected void onCreate() {
            super.onCreate();

            editText = findViewById(R.id.modify_edit_text);

            // Null or empty content leaves the field blank; otherwise the cursor goes to the end
            // of the text.
            if(!TextUtils.isEmpty(content)) {
                editText.setText(content);
                editText.setSelection(content.length());
            }

            findViewById(R.id.title_back).setOnClickListener(this);
            findViewById(R.id.modify_cancel).setOnClickListener(this);
            findViewById(R.id.modify_confirm).setOnClickListener(this);
        }

        /**
         * Back and cancel only close the popup. Confirm hands the current text, empty included,
         * and the stored position to the listener, then closes.
         */
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.title_back) {
                dismiss();
            } else if(v.getId() == R.id.modify_cancel) {
                dismiss();
            } else if(v.getId() == R.id.modify_confirm) {
                if(onConfirmListener != null) {
                    onConfirmListener.onConfirm(editText.getText().toString(), position);
                }
                dismiss();
            }
        }

        public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
            this.onConfirmListener = onConfirmListener;
        }


        @Override
        protected void onShow() {
            super.onShow();


        }

        @Override
        protected void onDismiss() {
            super.onDismiss();

        }


        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public interface OnConfirmListener {
            void onConfirm(String content, int position);
        }
    }


}
