/*
 * Lists the shipper's goods batches of one ORDER_TYPE, twenty per page, with load-more paging.
 * init sets up an adapter whose rows open the driver list or the detail screen, then requests page
 * 0. Each later page comes from the load-more handler raising mPage before reqData. loadList
 * replaces the adapter contents on page 0 and appends otherwise. reLoadList starts over from page
 * 0, and a successful cancel on the detail screen triggers it.
 */
package com.oblafen.mengma.host;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.driver.view.StorageHeaderItemView;
import com.oblafen.mengma.driver.view.StorageHeaderItemView_;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.service.models.BatchItem.BatchInfo;
import com.oblafen.mengma.service.models.PushGoodsListResponse;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.service.requests.TransportService;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.host_order_list_frag)
public class HostOrderListFragment extends FragmentBase {

    @ViewById
    LoadMoreListViewContainer loadMoreListViewContainer;
    @ViewById
    ListView lvList;
    MyListViewAdapter<BatchItem, StorageHeaderItemView> myListViewAdapter;
    /**
     * Set through the fragment builder, and its ordinal is sent as the list type and used in the
     * request key. PADDING, ACTIVE and CANCEL send "0", "1" and "2", so reordering the enum
     * changes what each tab requests.
     */
    @FragmentArg
    ORDER_TYPE type;

    @ViewById
    View llEmpty, llLoading;

    /**
     * Zero-based page index; loadList compares it with 0 to choose between replacing and
     * appending.
     */
    private int mPage = 0;

    @AfterViews
    void init() {
        myListViewAdapter = new MyListViewAdapter<BatchItem, StorageHeaderItemView>(getActivity()) {
            @Override
            protected StorageHeaderItemView build(Context context) {
                StorageHeaderItemView view = StorageHeaderItemView_.build(context);
                view.setmListener(new StorageHeaderItemView.OnMyTouchListener() {

                    @Override
                    public void onButtonClick(BatchInfo info) {
                    }

                    @Override
                    public void onSubClick(BatchInfo info) {
                        RouteTo.hostDriverList(HostOrderListFragment.this, info.batch_id);
                    }

                    @Override
                    public void onItemClick(BatchItem info) {
                        // The detail screen gets a back listener, so a cancel there shows a tip
                        // and reloads this list from page 0.
                        RouteTo.hostOrderDetail(HostOrderListFragment.this, info, new HostOrderDetailedFragment.onBackListener() {
                            @Override
                            public void onCancelSucc() {
                                showTipsInBackground("货源取消成功");
                                reLoadList();
                            }
                        });
                    }
                });
                return view;
            }
        };
        lvList.setAdapter(myListViewAdapter);

        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page advances before the request, so reqData asks for the next page.
                mPage++;
                reqData();
            }
        });
        reqData();
    }

    /**
     * Clearing first removes stale rows while page 0 loads; the page 0 result then replaces the
     * adapter list.
     */
    public void reLoadList() {
        mPage = 0;
        myListViewAdapter.clear();
        reqData();
    }

    private void reqData() {
        // The page size of 20 here must match the 20 in loadList that decides whether more pages
        // exist. The last argument joins the orderList class name with the type ordinal, so each
        // tab type gets its own key.
        postReq(
                new TransportService.goodsList(type.ordinal() + "", 20, mPage),
                new BaseRequestListener<PushGoodsListResponse>() {

                    @Override
                    public void onSuccess(PushGoodsListResponse resp) {
                        loadList(resp);
                    }
                }, true, OrderService.orderList.class.getSimpleName() + type.ordinal());
    }

    private void loadList(PushGoodsListResponse resp) {
        if (resp == null)
            return;
        // A null data list sets the empty view and returns without calling loadMoreFinish.
        if (resp.data == null) {
            lvList.setEmptyView(llEmpty);
            return;
        }
        // loadMoreFinish takes (emptyResult, hasMore). An empty first page reports empty with
        // nothing more. A later short page, such as 13 items or 0, ends paging. A full page of 20
        // keeps paging open.
        if (resp.data.isEmpty() && mPage == 0) {
            loadMoreListViewContainer.loadMoreFinish(true, false);
        } else {
            if (resp.data.size() < 20) {
                loadMoreListViewContainer.loadMoreFinish(false, false);
            } else {
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        }
        // Each sub-batch is marked with type 1 before display; items with no batch list are
        // skipped.
        for (BatchItem item : resp.data) {
            if (item.batch == null) {
                continue;
            }
            for (BatchInfo it : item.batch) {
                it.type = 1;
            }
        }
        if (mPage == 0) {
            myListViewAdapter.updateList(resp.data);
        } else {
            myListViewAdapter.addAll(resp.data);
        }
        // Set after the adapter update, so an adapter left empty shows llEmpty.
        lvList.setEmptyView(llEmpty);
    }


    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    public enum ORDER_TYPE {PADDING, ACTIVE, CANCEL}

}
