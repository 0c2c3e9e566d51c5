/*
 * Renders one BatchInfo entry inside a StorageHeaderItemView's nested list: a start date,
 * remaining over total weight, and either a rush button or a next icon chosen by the entry's type.
 * The first time an entry is bound, its progress bar is animated from zero up to the remaining
 * weight by updateProgress on a background thread, which then sets isInit. Later binds of the same
 * entry jump straight to the final value. Rush taps and row taps both go to a listener that the
 * header view sets.
 */
package com.oblafen.mengma.driver.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.utils.Tool;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.storage_subitem_view)
public class StorageSubItemView extends RelativeLayout
        implements ListItemView<BatchItem.BatchInfo> {
    @ViewById
    KeyValueLayout kvlWeight;
    @ViewById
    KeyValueLayout kvlStartDate;
    @ViewById
    ProgressBar pbProgress;
    @ViewById
    ImageView btnRush;
    @ViewById
    ImageView ivNextIcon;
    /**
     * Holds the entry from the latest bind; updateProgress reads it again on each loop pass.
     */
    private BatchItem.BatchInfo mItem;

    public StorageSubItemView(Context context) {
        super(context);
    }

    public StorageSubItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorageSubItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs after the child views are bound and does nothing further.
     */
    @AfterViews
    void init() {

    }

    @Override
    public void bind(final BatchItem.BatchInfo item, int position) {
        mItem = item;
        // Type 1 hides rush, shows the next icon and clears the rush handler; any other type shows
        // rush, which passes this entry to onRush.
        if (mItem.type == 1) {
            btnRush.setVisibility(View.GONE);
            ivNextIcon.setVisibility(View.VISIBLE);
            btnRush.setOnClickListener(null);
        } else {
            btnRush.setVisibility(View.VISIBLE);
            ivNextIcon.setVisibility(View.GONE);
            btnRush.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRush(item);
                    }
                }
            });
        }
        kvlStartDate.setValueText(item.start_date);

        // Starting from 0 lets a first bind animate from empty, and also clears progress left over
        // from an entry the row showed before.
        pbProgress.setMax(Tool.parseInt(item.goods_weight));
        pbProgress.setProgress(0);
        // isInit marks an entry that has already been animated, so it is shown at its final value
        // with no animation.
        if (mItem.isInit) {
            pbProgress.setProgress(Tool.parseInt(mItem.surplus_weight));
        } else {
            updateProgress();
        }


        // No space precedes the unit here, so 30, 100 and t give "30/100t".
        kvlWeight.setValueText(item.surplus_weight + "/" + item.goods_weight + item.goods_unit_name);

        // A tap anywhere on the row reports the entry through onItemClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Loops until the bar reaches the remaining weight, posting one step to the UI thread about
     * every 35 ms; getContext must be an Activity for the cast to succeed. A remaining weight of 0
     * or less skips the loop.
     */
    @Background
    void updateProgress() {

        // The loop reads progress that the posted runnables update, so several steps can be queued
        // before the first one runs.
        while (pbProgress.getProgress() < Tool.parseInt(mItem.surplus_weight)) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int oldProgress = pbProgress.getProgress();
                    int newProgress;
                    // Steps by 2 while total minus current is under 40, and otherwise by total/40.
                    // For total 400 and remaining 100 the bar goes 0, 10, 20 up to 100 in ten
                    // steps.
                    if (Tool.parseInt(mItem.goods_weight) - oldProgress < 40) {
                        newProgress = pbProgress.getProgress() + 2;
                    } else {

                        newProgress = pbProgress.getProgress() + Tool.parseInt(mItem.goods_weight) / 40;

                    }
                    // Clamped so the last step never passes the remaining weight, and shows it
                    // as sent, decimals included.
                    String shown = "" + newProgress;
                    if (newProgress >= Tool.parseInt(mItem.surplus_weight)) {
                        newProgress = Tool.parseInt(mItem.surplus_weight);
                        shown = mItem.surplus_weight;
                    }
                    pbProgress.setProgress(newProgress);
                    kvlWeight.setValueText(shown + "/" + mItem.goods_weight + mItem.goods_unit_name);
                }
            });
            try {
                // Paces the posted steps; when the sleep is interrupted, the trace is printed and
                // the loop continues.
                Thread.sleep(35);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Sets the exact final value once the loop ends, then sets isInit so later binds skip the
        // animation.
        pbProgress.setProgress(Tool.parseInt(mItem.surplus_weight));
        mItem.isInit = true;
    }

    private OnMyTouchListener mListener;

    public void setmListener(OnMyTouchListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Rush taps and row taps both carry the bound entry, and the header view forwards them as its
     * own events.
     */
    public interface OnMyTouchListener {
        /**
         * 这里作为作为一个button需要重载的方法
         *
         * @param mItem
         */
        void onRush(BatchItem.BatchInfo mItem);

        /**
         * item可能还需要重载的
         *
         * @param mItem
         */
        void onItemClick(BatchItem.BatchInfo mItem);
    }
}
