/*
 * Summary dialog shown before new goods are submitted. It lists the route, the goods type and
 * weight, the unit price and each batch of the given GoodsInfo, then reports Cancel or Next to a
 * listener. The caller decides what each button does; the dialog never dismisses itself.
 */
package com.oblafen.mengma.host;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.common.view.NestedListView;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.host.view.HostBatchDialogItemView;
import com.oblafen.mengma.host.view.HostBatchDialogItemView_;

public class HostShipmentDialog extends Dialog {
    /**
     * Both callbacks receive this dialog so the listener can dismiss it.
     */
    interface onCLickListener {
        void onCancel(Dialog obj);
        void onConfirm(Dialog obj);
    }
    private MyListViewAdapter<GoodsInfo.Batch, HostBatchDialogItemView> mAdapter;

    protected onCLickListener mListener;

    public void setmListener(onCLickListener mListener) {
        this.mListener = mListener;
    }

    public HostShipmentDialog(Context context,GoodsInfo mInfo) {
        super(context);
        this.mInfo = mInfo;
    }
    /**
     * A width of 0, the default, keeps the window's own width.
     */
    public HostShipmentDialog(Context context,GoodsInfo mInfo,int width) {
        super(context);
        this.mInfo = mInfo;
        mWidth = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏
        setContentView(R.layout.host_shipment_dialog);

        tvStart = (TextView)findViewById(R.id.tvStart);
        tvEnd = (TextView)findViewById(R.id.tvEnd);
        tvGoodsType = (TextView)findViewById(R.id.tvGoodsType);
        tvGoodsFee = (TextView)findViewById(R.id.tvGoodsFee);
        lvSubItemList = (NestedListView)findViewById(R.id.lvSubItemList);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnNext = (Button)findViewById(R.id.btnNext);

        // The width is applied after the content is set; the batch list fragment passes 95% of the
        // screen width.
        if(mWidth != 0){
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = mWidth;
            getWindow().setAttributes(params);
        }
        initData();
    }
    /**
     * Reads mInfo directly, so the GoodsInfo given to the constructor must be non-null.
     */
    void initData() {
        tvStart.setText(mInfo.from_city_name +" "+ mInfo.from_district_name+" "+mInfo.from_address);
        tvEnd.setText(mInfo.to_city_name +" "+ mInfo.to_district_name+" "+ mInfo.to_address);
        tvGoodsType.setText(mInfo.goods_type_name +" "+ mInfo.goods_weight+mInfo.goods_unit_name);
        tvGoodsFee.setText(mInfo.goods_price + " 元/"+ mInfo.goods_unit_name);
        mAdapter = new MyListViewAdapter<GoodsInfo.Batch, HostBatchDialogItemView>(getContext()) {
            @Override
            protected HostBatchDialogItemView build(Context context) {

                return HostBatchDialogItemView_.build(context);
            }
        };

        lvSubItemList.setAdapter(mAdapter);
        mAdapter.addAll(mInfo.batchList);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener is set.
                if (mListener != null)
                    mListener.onCancel(HostShipmentDialog.this);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onConfirm(HostShipmentDialog.this);
            }
        });


    }


    private int mWidth = 0;
    private TextView tvStart;
    private TextView tvEnd;
    private TextView tvGoodsType;
    private TextView tvGoodsFee;
    private NestedListView lvSubItemList;
    private Button btnCancel;
    private Button btnNext;

    private GoodsInfo mInfo;
}
