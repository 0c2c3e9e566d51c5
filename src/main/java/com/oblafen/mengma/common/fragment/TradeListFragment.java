/*
 * Shows the trades of one order, named by the orderName argument, in a list. After the views are
 * bound, init() attaches an adapter that builds a TradeItemView_ for each row and posts one trade
 * request. A success hands the data to responseTrade on the UI thread, which fills the adapter.
 * Either outcome then lets the llEmpty layout appear when the list has no rows.
 */
package com.oblafen.mengma.common.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.service.models.OrderTradeResponse;
import com.oblafen.mengma.service.requests.OrderService;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.trade_list)
public class TradeListFragment extends FragmentBase {

    @FragmentArg
    String orderName;

    @ViewById
    View llEmpty;

    @ViewById
    View llLoading;

    @ViewById
    ListView listView;

    private MyListViewAdapter<OrderTradeResponse.TradeInfo, TradeItemView> mAdapter;

    @AfterViews
    void init() {
        setHasOptionsMenu(true);

        // The anonymous subclass supplies the row factory; rows go through TradeItemView_.build so
        // that each one is inflated and its fields are bound.
        mAdapter = new MyListViewAdapter<OrderTradeResponse.TradeInfo, TradeItemView>(getActivity()) {
            @Override
            protected TradeItemView build(Context context) {
                return TradeItemView_.build(context);
            }
        };

        listView.setAdapter(mAdapter);


        requestTrades(true);

    }

    private void requestTrades(boolean isShowLoading) {
        // Nothing else retries on failure; the list just stays empty and shows llEmpty.
        postReq(new OrderService.trade(orderName), new BaseRequestListener<OrderTradeResponse>() {
            @Override
            public void onSuccess(OrderTradeResponse resp) {
                responseTrade(resp.data);
            }

            @Override
            public void onFailed(SpiceException spiceException) {
                listView.setEmptyView(llEmpty);
            }
        }, isShowLoading);
    }

    /**
     * Runs on the UI thread and is skipped if the fragment's view has been destroyed before the
     * response arrives, so the adapter and list views are not touched after teardown.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void responseTrade(List<OrderTradeResponse.TradeInfo> list) {

        mAdapter.updateList(list);
        // The empty view is set only once a response has come in, so an empty list is not reported
        // while the request is still running.
        listView.setEmptyView(llEmpty);

    }

    @Override
    protected String getActionTitle() {
        return "对账单";
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
