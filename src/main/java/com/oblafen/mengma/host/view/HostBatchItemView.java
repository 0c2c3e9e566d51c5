/*
 * Renders one editable batch row with a swipe-to-reveal trash button, a seek bar for the weight,
 * and tappable date and amount rows. Callers set the units, the click listener and optionally a
 * seek listener before bind. bind stores the item, sizes and positions the seek bar, fills the
 * texts and wires each tap to the matching onButtonClick method with the captured batch. Progress
 * can later be read or pushed through getProgress and setProgress, and getmItem returns the batch
 * last bound.
 */
package com.oblafen.mengma.host.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.daimajia.swipe.SwipeLayout;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.host.models.GoodsInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.host_batch_item_view)
public class HostBatchItemView extends RelativeLayout implements ListItemView<GoodsInfo.Batch> {
    @ViewById
    KeyValueLayout kvlStartDate;
    @ViewById
    KeyValueLayout kvlExpiredDate;
    @ViewById
    KeyValueLayout kvlNum;
    @ViewById
    SwipeLayout slLayout;
    @ViewById
    LinearLayout llSwipe;
    @ViewById
    LinearLayout llTopLayer;
    @ViewById
    ImageView trash;
    @ViewById
    SeekBar seekBar;

    private boolean showSlide = true;
    private onButtonClick mListener;
    /**
     * Suffix for the weight text; if it is never set, the concatenation in bind appends the word
     * null.
     */
    private String units;
    private GoodsInfo.Batch mItem;

    /**
     * Held until bind, which attaches it only when non-null.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener;

    public HostBatchItemView(Context context) {
        super(context);
    }

    public ImageView getTrash() {
        return trash;
    }

    @AfterViews
    void init() {
        slLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        slLayout.addDrag(SwipeLayout.DragEdge.Right, slLayout.findViewWithTag("Bottom2"));
    }

    /**
     * Toggles dragging only; the swipe setup done in init stays in place.
     */
    public void setShowSlide(boolean showSlide) {
        slLayout.setSwipeEnabled(showSlide);
    }

    @Override
    public void bind(final GoodsInfo.Batch item, int position) {
        mItem = item;
        // The limit becomes the max and the weight the progress; if the values are fractional the
        // int casts drop the fraction, so weight 7.9 of limit 10.5 shows progress 7 of max 10.
        seekBar.setMax((int) item.goods_weight_limit);
        seekBar.setProgress((int) item.goods_weight);
        kvlNum.setValueText(item.goods_weight + "/" + item.goods_weight_limit+units);
        kvlStartDate.setValueText(item.start_date);
        kvlExpiredDate.setValueText(item.expired_date);
        // With no seek listener set, the bar keeps whatever listener it had before, which matters
        // when a row view is bound again.
        if (mSeekListener != null) {
            seekBar.setOnSeekBarChangeListener(mSeekListener);
        }
        // Each handler captures this item and checks mListener only when tapped, so taps report
        // the batch from the latest bind.
        llTopLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });

        kvlStartDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDataClick(item);
                }
            }
        });
        kvlExpiredDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeadlineDataClick(item);
                }
            }
        });
        trash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTrashClick(item);
                }
            }
        });

        kvlNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNumClick(item);
                }
            }
        });
    }

    public GoodsInfo.Batch getmItem() {
        return mItem;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public KeyValueLayout getKvlNum() {
        return kvlNum;
    }

    /**
     * Returns the bar's current position, which can differ from item.goods_weight once the user
     * drags it.
     */
    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        this.seekBar.setProgress(progress);
    }

    public void setmListener(onButtonClick mListener) {
        this.mListener = mListener;
    }

    public void setmSeekListener(SeekBar.OnSeekBarChangeListener mSeekListener) {
        this.mSeekListener = mSeekListener;
    }

    public interface onButtonClick {
        void onItemClick(GoodsInfo.Batch item);
        void onTrashClick(GoodsInfo.Batch item);
        void onNumClick(GoodsInfo.Batch item);
        void onDataClick(GoodsInfo.Batch item);
        void onDeadlineDataClick(GoodsInfo.Batch item);
    }
}
