/*
 * Shows one order to a driver, fetched by order id once the views are ready and again after each
 * cancel, load or unload. The response fills the key-value rows and decides which bottom buttons
 * are shown. The stored OrderDetail then feeds the picture, pay, load, unload and contact actions.
 * Requests go out through postReq, and the results are applied on the UI thread only while the
 * view still exists.
 */
package com.oblafen.mengma.driver;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.OrderCreateResponse;
import com.oblafen.mengma.service.models.OrderDetail;
import com.oblafen.mengma.service.models.OrderDetailResponse;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 注意order_status=7 时候不显示底部按钮
 */
@EFragment(R.layout.driver_order_detail_frag)
public class DriverOrderDetailFragment extends FragmentBase {

    @FragmentArg
    String mOrderId; // 订单号 order_name

    @ViewById
    KeyValueLayout kvlStartDate, kvlStatus, kvlStart, kvlEnd, kvlGoodsType, kvlPath, kvlFee, kvlHost, kvlHostContact,
            kvlWeight, kvlUnload, kvlWeightPic, kvlUnloadPic;
    @ViewById
    LinearLayout llBottomBar;
    @ViewById
    Button btnPay, btnCancel, btnConfirm, btnConfirmUnload;
    @ViewById
    View llLoading;

    /**
     * Null until the detail has loaded. The bottom bar starts GONE, so its buttons need no check.
     */
    private OrderDetail mDetail;

    @AfterViews
    void init() {
        reqDetail();
    }

    /**
     * Called from init, after a successful cancel and from the load and unload callbacks, so each
     * change is followed by a fresh copy of the order from the server.
     */
    void reqDetail() {
        postReq(new OrderService.detail(mOrderId), new BaseRequestListener<OrderDetailResponse>() {
            @Override
            public void onSuccess(OrderDetailResponse resp) {
                loadData(resp.data);
            }
        });
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData(OrderDetail item) {
        // Stored before anything is shown, so the click handlers read the same detail the screen
        // displays.
        mDetail = item;
        kvlStartDate.setValueText(item.getStartDate());
        kvlStatus.setValueText(item.order_status_name);
        kvlStart.setValueText(item.getFromCityName() + " " + item.getFromDistrictName() + " " + item.getFromAddress());
        kvlEnd.setValueText(item.getToCityName() + " " + item.getToDistrictName() + " " + item.getToAddress());
        kvlGoodsType.setValueText(item.getGoodsTypeName());
        kvlPath.setValueText(item.getPathLength() + " km");
        kvlFee.setValueText(item.getGoodsPrice() + "元/" + item.getGoodsUnitName());
        kvlHost.setValueText(item.getCompanyName());
        kvlHostContact.setValueText(item.getMobile());
        // When Tool.isEffective rejects the amount, "暂无数据" is shown instead; the unload row below
        // works the same way.
        if (Tool.isEffective(item.load_goods_num))
            kvlWeight.setValueText(item.load_goods_num + item.getGoodsUnitName());
        else
            kvlWeight.setValueText("暂无数据");
        if (Tool.isEffective(item.unload_goods_num))
            kvlUnload.setValueText(item.unload_goods_num + item.getGoodsUnitName());
        else
            kvlUnload.setValueText("暂无数据");

        // The bar is set back to VISIBLE on every load, because a reload after a status change may
        // need it again. Each button is shown only when its flag is exactly "1".
        if ("7".equals(item.order_status)) {
            llBottomBar.setVisibility(View.GONE);
        } else {
            llBottomBar.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(item.can_cancel.equals("1") ? View.VISIBLE : View.GONE);
            btnPay.setVisibility(item.can_pay.equals("1") ? View.VISIBLE : View.GONE);
            btnConfirm.setVisibility(item.can_load.equals("1") ? View.VISIBLE : View.GONE);
            btnConfirmUnload.setVisibility(item.can_unload.equals("1") ? View.VISIBLE : View.GONE);
        }
    }

    @Click(R.id.kvlWeightPic)
    void enterUpPic() {
        // Opens the image viewer at index 0 with a single entry: the picture URL under
        // "remote_url" and a caption of the loaded amount and unit. With no detail or no picture,
        // a tip is shown instead.
        if (mDetail != null && Tool.isEffective(mDetail.load_goods_pic)) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("remote_url", mDetail.load_goods_pic);
            map.put("comment", "装车" + mDetail.load_goods_num + mDetail.getGoodsUnitName());
            list.add(map);
            RouteTo.multImageShow(this, list, 0, "装车凭证");
        } else {
            showTips("暂无装车凭证");
        }
    }

    @Click(R.id.kvlUnloadPic)
    void enterDropPic() {
        // Same as the load picture, using the unload fields.
        if (mDetail != null && Tool.isEffective(mDetail.unload_goods_pic)) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("remote_url", mDetail.unload_goods_pic);
            map.put("comment", "卸车" + mDetail.unload_goods_num + mDetail.getGoodsUnitName());
            list.add(map);
            RouteTo.multImageShow(this, list, 0, "卸车凭证");
        } else {
            showTips("暂无卸车凭证");
        }
    }

    /**
     * Needs only the order id, so it works before the detail has loaded.
     */
    @Click(R.id.kvlTrade)
    void enterTrade() {
        RouteTo.orderTradeList(this, mOrderId);
    }

    @Click(R.id.btnPay)
    void pay() {
        // Copies the payment fields of the loaded detail into the two response objects the pay
        // screen takes, with the whole detail carried as rr.data.
        OrderCreateResponse resp = new OrderCreateResponse();
        resp.info_pay = mDetail.info_pay;
        resp.can_use_point = mDetail.can_use_point;
        resp.order_name = mDetail.order_name;
        resp.surplus_time = mDetail.surplus_time;
        BatchInfoResponse rr = new BatchInfoResponse();
        rr.data = mDetail;
        RouteTo.driverOrderPay(this, resp, rr);
    }

    @Click(R.id.btnCancel)
    void cancel() {
        showAlertDialog("确认取消订单吗", "确认", "不取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent only from the confirm button. On code 200 a tip is shown and
                // the detail is reloaded so the buttons follow the new status; other codes get no
                // action here.
                postReq(new OrderService.cancel(mOrderId), new BaseRequestListener<GeneralResponse>() {
                    @Override
                    public void onSuccess(GeneralResponse resp) {
                        if (resp.getCode() == 200) {
                            showTipsInBackground("取消成功");
                            reqDetail();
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

    @Click(R.id.btnConfirm)
    void confirmLoad() {
        // Opens the goods-load screen with the order id, the unit name and 1 (confirmUnload passes
        // 2). Its callback reloads the detail after a successful upload.
        RouteTo.driverGoodsLoad(this, mOrderId, mDetail.getGoodsUnitName(), 1, new DriverGoodsLoadFragment.onBackListener() {
            @Override
            public void onLoadSucc() {
                reqDetail();
            }
        });
    }

    @Click(R.id.btnConfirmUnload)
    void confirmUnload() {
        RouteTo.driverGoodsLoad(this, mOrderId, mDetail.getGoodsUnitName(), 2, new DriverGoodsLoadFragment.onBackListener() {
            @Override
            public void onLoadSucc() {
                reqDetail();
            }
        });
    }

    @Click(R.id.btnContact)
    void contact() {
        // With a mobile number, asks first and then dials through Tool.call with a "tel:" URI. The
        // number is read again when the dialog is confirmed.
        if (Tool.isEffective(mDetail.getMobile())) {
            showAlertDialog("确认联系货主吗?", "现在联系", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tool.call(getActivity(), "tel:" + mDetail.getMobile());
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

    @Override
    protected String getActionTitle() {
        return "运单详情";
    }

    @Override
    protected View getLoadingView() {
        // Handed to FragmentBase as this screen's loading view.
        return llLoading;
    }
}
