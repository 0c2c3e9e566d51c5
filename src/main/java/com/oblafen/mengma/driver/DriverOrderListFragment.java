/*
 * Shows a paged list of the driver's orders of one type, with per-row actions. init builds an
 * adapter whose row views route clicks to detail, pay, cancel, load or unload confirmation, or a
 * phone call. It also sets a load-more handler that advances mPage and appends the next page
 * through reqListData. Actions that change an order's state call reLoadList, which resets to page
 * 0 and clears the rows before fetching again. The order type comes in as a fragment argument, and
 * its ordinal is sent to the server and also keys the request.
 */
package com.oblafen.mengma.driver;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.driver.view.OrderItemView;
import com.oblafen.mengma.driver.view.OrderItemView_;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.OrderCreateResponse;
import com.oblafen.mengma.service.models.OrderDetail;
import com.oblafen.mengma.service.models.OrderDetailResponse;
import com.oblafen.mengma.service.models.OrderItem;
import com.oblafen.mengma.service.models.OrderListResponse;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.utils.Tool;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_order_list_frag)
public class DriverOrderListFragment extends FragmentBase {

    /**
     * Zero-based page index. The page size is fixed at 20 in reqListData and loadList.
     */
    private int mPage = 0;
    MyListViewAdapter<OrderItem, OrderItemView> myListViewAdapter;

    @ViewById
    View llEmpty;

    @ViewById
    ListView lvList;

    @ViewById
    View llLoading;

    @ViewById
    LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * Must be supplied when the fragment is created. Its ordinal is the type code sent to the
     * server, so the enum order must stay as the comment lists it.
     */
    @FragmentArg
    ORDER_TYPE type; // 订单类型 0-未完成订单 1-交易完成 2-交易取消

    @AfterViews
    void init() {
        myListViewAdapter = new MyListViewAdapter<OrderItem, OrderItemView>(getActivity()) {
            @Override
            protected OrderItemView build(Context context) {
                OrderItemView itemView = OrderItemView_.build(context);
                // Each built row gets its own listener. Every callback receives the OrderItem of
                // the row that was clicked.
                itemView.setmListener(new OrderItemView.onButtonClick() {
                    @Override
                    public void onItemClick(OrderItem item) {
                        RouteTo.driverOrderDetail(DriverOrderListFragment.this, item.order_name);
                    }

                    @Override
                    public void onPayClick(final OrderItem item) {
                        // Fetches the full order detail and builds the same two objects the edit
                        // screen passes to the pay screen, so payment can also start from the
                        // list.
                        postReq(new OrderService.detail(item.order_name), new BaseRequestListener<OrderDetailResponse>() {
                            @Override
                            public void onSuccess(OrderDetailResponse detailResp) {
                                // This local item shadows the final parameter, so from here on it
                                // refers to the fetched detail.
                                OrderDetail item = detailResp.data;
                                OrderCreateResponse resp = new OrderCreateResponse();
                                resp.info_pay = item.info_pay;
                                resp.can_use_point = item.can_use_point;
                                resp.order_name = item.order_name;
                                resp.surplus_time = item.surplus_time;
                                BatchInfoResponse batchInfo = new BatchInfoResponse();
                                batchInfo.data = item;
                                RouteTo.driverOrderPay(DriverOrderListFragment.this, resp, batchInfo);
                            }
                        });
                    }

                    @Override
                    public void onCancelClick(final OrderItem item) {
                        showAlertDialog("确认取消订单吗", "确认", "不取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postReq(new OrderService.cancel(item.order_name), new BaseRequestListener<GeneralResponse>() {
                                    @Override
                                    public void onSuccess(GeneralResponse resp) {
                                        // Only code 200 shows the tip and refreshes the list; any
                                        // other code leaves the rows unchanged with no message.
                                        if (resp.getCode() == 200) {
                                            showTipsInBackground("取消成功");
                                            reLoadList();
                                        }
                                    }
                                });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }

                    @Override
                    public void onConfirmClick(final OrderItem item) {
                        // Uses the same route as unload confirmation; only the mode argument
                        // differs, 1 here and 2 below. The list refreshes only when onLoadSucc is
                        // called back.
                        RouteTo.driverGoodsLoad(DriverOrderListFragment.this, item.order_name, item.getGoodsUnitName(), 1, new DriverGoodsLoadFragment.onBackListener() {
                            @Override
                            public void onLoadSucc() {
                                reLoadList();
                            }
                        });
                    }

                    @Override
                    public void onConfirmUnloadClick(final OrderItem item) {
                        RouteTo.driverGoodsLoad(DriverOrderListFragment.this, item.order_name, item.getGoodsUnitName(), 2, new DriverGoodsLoadFragment.onBackListener() {
                            @Override
                            public void onLoadSucc() {
                                reLoadList();
                            }
                        });
                    }

                    @Override
                    public void onContactClick(final OrderItem item) {
                        // A dialog asks for confirmation before dialing with a "tel:" URI. Without
                        // an effective number, only a tip is shown.
                        if (Tool.isEffective(item.getMobile())) {
                            showAlertDialog("确认联系货主吗?", "现在联系", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Tool.call(getActivity(), "tel:" + item.getMobile());
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        } else {
                            showTipsInBackground("暂无货主联系方式");
                        }
                    }
                });
                return itemView;
            }
        };
        lvList.setAdapter(myListViewAdapter);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page is advanced before the request, so reqListData fetches the next page.
                mPage++;
                reqListData();
            }
        });
        reqListData();
    }

    void reLoadList() {
        mPage = 0;
        // Clearing first stops the page-0 results from being appended after the old rows.
        myListViewAdapter.clear();
        reqListData();
    }

    void reqListData() {
        // Arguments are the type ordinal, page size 20 and page index. The trailing key appends
        // the ordinal to the request class name, so each order type gets its own key.
        postReq(new OrderService.orderList(type.ordinal(), 20, mPage), new BaseRequestListener<OrderListResponse>() {
            @Override
            public void onSuccess(OrderListResponse resp) {
                loadList(resp);
            }
        }, true, OrderService.orderList.class.getSimpleName() + type.ordinal());
    }

    private void loadList(OrderListResponse resp) {
        // With null data, only the empty view is set, and the load-more state is left untouched.
        if (resp.data == null) {
            lvList.setEmptyView(llEmpty);
            return;
        }
        // Example: 0 items on page 0 marks the list empty; 7 items, or 0 on a later page, means no
        // more to load; 20 items keeps load-more enabled.
        if (resp.data.isEmpty() && mPage == 0) {
            loadMoreListViewContainer.loadMoreFinish(true, false);
        } else if (resp.data.size() < 20) {
            loadMoreListViewContainer.loadMoreFinish(false, false);
        } else {
            loadMoreListViewContainer.loadMoreFinish(false, true);
        }

        myListViewAdapter.addAll(resp.data);
        // The empty view is set after adding rows, so llEmpty appears only while the adapter holds
        // no rows.
        lvList.setEmptyView(llEmpty);
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    /**
     * The ordinal of each constant is the type code sent in reqListData.
     */
    public enum ORDER_TYPE {
        ACTIVE,//0-未完成订单
        COMPLETE,//1-交易完成
        CANCEL//2-交易取消
    }
}
