/*
 * Renders one BatchItem as a list row: the from and to addresses, goods type, unit price, an
 * unread marker, an optional shipper and distance area, and a nested list of the item's BatchInfo
 * entries drawn by StorageSubItemView. init runs once the child views are bound and attaches to
 * lvSubItemList an adapter whose sub views pass their rush and click events up to this view's
 * listener. bind can run many times on the same reused view, so it resets every visibility, click
 * handler and the nested list for the new item. Header clicks go to onItemClick, sub-row rush to
 * onButtonClick and sub-row clicks to onSubClick.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.common.view.NestedListView;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.storage_header_item_view)
public class StorageHeaderItemView extends LinearLayout
        implements ListItemView<BatchItem> {
    /**
     * Kept so init can hand a Context to the adapter; all three constructors set it.
     */
    Context mContext;

    @ViewById
    LinearLayout llTopPlane;
    @ViewById
    View topDivider;
    @ViewById
    TextView tvStart;
    @ViewById
    TextView tvEnd;
    @ViewById
    TextView tvCompany;
    @ViewById
    TextView tvGoodsType;
    @ViewById
    TextView tvGoodsFee;
    @ViewById
    View llCompanyArea;
    @ViewById
    TextView tvPath;
    @ViewById
    ImageView tvNewMark;
    @ViewById
    NestedListView lvSubItemList;
    /**
     * Created in init; bind only refills it when it is not null.
     */
    MyListViewAdapter<BatchItem.BatchInfo, StorageSubItemView> mListAdapter;

    public StorageHeaderItemView(Context context) {
        super(context);
        mContext = context;
    }

    public StorageHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public StorageHeaderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @AfterViews
    void init() {
        // Each sub view built here gets a listener that reads mListener when the event fires, so a
        // listener set after init still receives events.
        mListAdapter = new MyListViewAdapter<BatchItem.BatchInfo, StorageSubItemView>(mContext) {
            @Override
            protected StorageSubItemView build(Context mContext) {
                StorageSubItemView mView = StorageSubItemView_.build(mContext);
                mView.setmListener(new StorageSubItemView.OnMyTouchListener() {
                    @Override
                    public void onRush(BatchItem.BatchInfo mItem) {
                        if (mListener != null) {
                            mListener.onButtonClick(mItem);
                        }
                    }

                    @Override
                    public void onItemClick(BatchItem.BatchInfo batchItem) {

                        if (mListener != null) {
                            mListener.onSubClick(batchItem);
                        }
                    }
                });
                return mView;
            }
        };
        lvSubItemList.setAdapter(mListAdapter);

    }

    /**
     * Only replaces the field: lvSubItemList keeps the adapter that init attached, while bind
     * fills whichever adapter this field holds.
     */
    public void setmListAdapter(MyListViewAdapter<BatchItem.BatchInfo, StorageSubItemView> mListAdapter) {
        this.mListAdapter = mListAdapter;
    }

    @Override
    public void bind(BatchItem item, int position) {
        tvStart.setText(item.getFromCityName() + " " + item.getFromDistrictName() + " " + item.getFromAddress());
        tvEnd.setText(item.getToCityName() + " " + item.getToDistrictName() + " " + item.getToAddress());
        tvGoodsType.setText(item.getGoodsTypeName());
        // Price and unit are joined with 元/, so price 120 and unit t show as "120元/t".
        tvGoodsFee.setText(item.getGoodsPrice() + "元/" + item.getGoodsUnitName());
        // Set again on every bind so a reused row reports the item it now shows, not the one it
        // showed before.
        llTopPlane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.loge("new click");
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });
        // The marker shows only when Tool.isEffective accepts is_read and it equals "0"; any other
        // value hides it, and both branches set visibility because the row may be reused.
        if (Tool.isEffective(item.is_read) && "0".equals(item.is_read)) {
            tvNewMark.setVisibility(VISIBLE);
        } else {
            tvNewMark.setVisibility(GONE);

        }


        // The shipper and distance area shows only when batch passes Tool.isEffective and its
        // first entry has type 0; otherwise the divider and area are hidden.
        if (Tool.isEffective(item.batch) && item.batch.get(0).type == 0) {
            topDivider.setVisibility(VISIBLE);
            llCompanyArea.setVisibility(VISIBLE);
            tvCompany.setText("发货方: " + item.getCompanyName());
            tvPath.setText("路程约" + item.getPathLength() + " km");
        } else {
            topDivider.setVisibility(GONE);
            llCompanyArea.setVisibility(GONE);
        }

        // Cleared before filling so a reused row never keeps the previous item's entries; when
        // batch fails the check the nested list stays empty.
        if (mListAdapter != null) {
            mListAdapter.clear();
            if (Tool.isEffective(item.batch)) {
                mListAdapter.addAll(item.batch);
            }
        }
    }

    private OnMyTouchListener mListener;

    public void setmListener(OnMyTouchListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Header events carry the whole BatchItem, while sub-row events carry the single BatchInfo
     * that was tapped.
     */
    public interface OnMyTouchListener {
        /**
         * 这里作为作为一个button需要重载的方法
         *
         * @param mItem
         */
        void onButtonClick(BatchItem.BatchInfo mItem);

        /**
         * item可能还需要重载的
         *
         * @param mItem
         */
        void onItemClick(BatchItem mItem);

        /**
         * item可能还需要重载的
         *
         * @param mItem
         */
        void onSubClick(BatchItem.BatchInfo mItem);

    }
}
