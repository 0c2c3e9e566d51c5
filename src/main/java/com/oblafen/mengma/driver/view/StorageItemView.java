/*
 * Renders one TransportItem as a list row: the from and to addresses, distance, start date, goods
 * type, freight price, remaining over total weight, how many orders have been taken, and a
 * progress bar of remaining against total weight. The rush button passes the row's item to a
 * listener set with setmListener; when no listener is set, taps do nothing.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.utils.Tool;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.storage_item_view)
public class StorageItemView extends RelativeLayout
        implements ListItemView<TransportItem> {

    @ViewById
    TextView tvDistance;
    @ViewById
    TextView tvFrom;
    @ViewById
    TextView tvTo;
    @ViewById
    TextView tvType;
    @ViewById
    KeyValueLayout kvlRadio;
    @ViewById
    TextView tvPrice;
    @ViewById
    TextView tvPeople;
    @ViewById
    TextView tvDate;
    @ViewById
    ProgressBar pbProgress;
    @ViewById
    ImageView btnRush;

    public StorageItemView(Context context) {
        super(context);
    }

    public StorageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(final TransportItem item, int position) {
        // Replaced on every bind so a reused row reports its current item; mListener is read at
        // tap time.
        btnRush.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRush(item);
                }
            }
        });
        tvDate.setText("发货时间: " + item.getStartDate());
        tvDistance.setText("路程约" + item.getPathLength() + " km");


        tvFrom.setText(item.getFromCityName() + " " + item.getFromDistrictName() + " " + item.getFromAddress());
        tvTo.setText(item.getToCityName() + " " + item.getToDistrictName() + " " + item.getToAddress());
        tvType.setText(item.getGoodsTypeName());

        tvPrice.setText("运费: " + item.getGoodsPrice() + "元/" + item.getGoodsUnitName());


        // For surplus 30, total 100 and unit t this shows "30/100 t".
        kvlRadio.setValueText(item.getSurplusWeight() + "/" + item.getGoodsWeight() + " " + item.getGoodsUnitName());
        tvPeople.setText(item.getBatchOrderCount() + "人已抢单");
        // The bar's maximum is the total weight and its progress is the remaining weight, so 30 of
        // 100 fills 30 percent.
        pbProgress.setMax(Tool.parseInt(item.getGoodsWeight(), 0));
        pbProgress.setProgress(Tool.parseInt(item.getSurplusWeight(), 0));
    }

    private OnMyTouchListener mListener;

    public void setmListener(OnMyTouchListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The only event this row reports: a tap on the rush button, carrying the bound item.
     */
    public interface OnMyTouchListener {
        /**
         * 这里作为作为一个button需要重载的方法
         *
         * @param mItem
         */
        void onRush(TransportItem mItem);
    }
}
