/*
 * Handles payment of an order's information fee. setmOrderPayInfo must be called before the views
 * bind, and setmBatchInfo supplies the batch passed on to confirmation. init shows the price and
 * usable points, starts a countdown from surplus_time, and fetches the pay types, keeping a single
 * selection through isSelected flags. goPay sends the chosen type to Alipay or WeChat, optionally
 * with points. Alipay reports back through its listener, while the WeChat result arrives in
 * onActivityResult. Both success paths reach onPaySuccess, which notifies the server and then
 * routes to confirmation.
 */
package com.oblafen.mengma.driver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.common.alipay.AlipayProxy;
import com.oblafen.mengma.driver.view.PayTypeItemView;
import com.oblafen.mengma.driver.view.PayTypeItemView_;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.OrderCreateResponse;
import com.oblafen.mengma.service.models.PayListResponse;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.utils.Tool;
import com.oblafen.mengma.wxapi.WXApi;
import com.oblafen.mengma.wxapi.WXApiListener;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.order_pay_frag)
public class DriverOrderPayFragment extends FragmentBase {

    @ViewById
    View llLoading;

    @ViewById
    ListView lvPayTypes;

    @ViewById
    TextView tvCountDown, tvPoints, tvPrice;
    @ViewById
    CheckBox cbJfCheckbox;
    @ViewById
    LinearLayout llJfArea;

    private List<PayListResponse.PayType> mPayList;
    private MyListViewAdapter<PayListResponse.PayType, PayTypeItemView> myArrayAdapter;

    private OrderCreateResponse mOrderPayInfo;
    private BatchInfoResponse mBatchInfo;

    @AfterViews
    void init() {
        // Appends the usable amount to the label's existing layout text.
        tvPoints.setText(tvPoints.getText().toString() + "可用(" + mOrderPayInfo.can_use_point + "元)");
        tvPrice.setText(mOrderPayInfo.info_pay + "元");
        // surplus_time is taken as seconds. Example: 125 gives 125000 ms. The tick shows
        // 125000/60000 = 2 and (125000%60000)/1000 = 5, so "02:05".
        timer = new CountDownTimer(mOrderPayInfo.surplus_time * 1000, 1000L) {
            @Override
            public void onFinish() {
                // On expiry, only the dialog's button routes home.
                showAlertDialog("对不起您的订单支付时间已经超时", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RouteTo.driverHome(DriverOrderPayFragment.this);
                    }
                });
            }

            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setText(String.format("%02d", millisUntilFinished / 60000L) + ":" + String.format("%02d", (millisUntilFinished % 60000L) / 1000L));
            }
        }.start();
        myArrayAdapter = new MyListViewAdapter<PayListResponse.PayType, PayTypeItemView>(getActivity()) {
            @Override
            protected PayTypeItemView build(Context context) {
                PayTypeItemView itemView = PayTypeItemView_.build(context);
                itemView.setmListener(new PayTypeItemView.onButtonClick() {
                    @Override
                    public void onCLick(PayListResponse.PayType item) {
                        // Marks exactly the tapped pay_id as selected and clears every other type,
                        // then redraws the list.
                        for (PayListResponse.PayType pt : mPayList) {
                            if (item.pay_id.equals(pt.pay_id)) {
                                pt.isSelected = true;
                            } else {
                                pt.isSelected = false;
                            }
                        }
                        myArrayAdapter.updateList(mPayList);
                    }
                });
                return itemView;
            }
        };
        lvPayTypes.setAdapter(myArrayAdapter);
        // Hides the soft keyboard, using tvCountDown as the anchor view.
        Tool.hideSoftInput(getActivity(), tvCountDown);
        postReq(new OrderService.getPayList(mOrderPayInfo.order_name), new BaseRequestListener<PayListResponse>() {
            @Override
            public void onSuccess(PayListResponse resp) {
                loadData(resp.data);
            }
        });

        // With points null or "0", the checkbox can't be toggled, so it stays unchecked and "0"
        // points are sent.
        if (mOrderPayInfo.can_use_point == null || mOrderPayInfo.can_use_point.equals("0")) {
            cbJfCheckbox.setClickable(false);
            cbJfCheckbox.setEnabled(false);
            llJfArea.setClickable(false);
        }

    }

    @Click(R.id.llJfArea)
    void useJf() {
        cbJfCheckbox.setChecked(!cbJfCheckbox.isChecked());
    }

    /**
     * Runs on the main thread, because the request callback may deliver on another thread.
     */
    @UiThread
    void loadData(List<PayListResponse.PayType> payTypeList) {
        mPayList = payTypeList;
        if (Tool.isEffective(mPayList)) {
            // The first type is preselected so goPay has a selection before any tap. A null or
            // empty list leaves the adapter unchanged.
            mPayList.get(0).isSelected = true;
            this.myArrayAdapter.updateList(payTypeList);
        }
    }

    public void setmOrderPayInfo(OrderCreateResponse mOrderPayInfo) {
        this.mOrderPayInfo = mOrderPayInfo;
    }

    public void setmBatchInfo(BatchInfoResponse mBatchInfo) {
        this.mBatchInfo = mBatchInfo;
    }

    /**
     * Created in init and cancelled in onDestroyView, so the expiry dialog can't fire after the
     * view is gone.
     */
    private CountDownTimer timer;

    @Override
    protected String getActionTitle() {
        return "支付信息费";
    }

    @Override
    public boolean needOnBack() {
        // Back always leads to the driver home screen.
        RouteTo.driverHome(this);
        return false;
    }

    @Override
    public void onDestroyView() {
        timer.cancel();
        super.onDestroyView();
    }

    @Click(R.id.btnGoPay)
    void goPay() {
        if (Tool.isEffective(mPayList)) {
            // only the first selected pay type is used
            for (PayListResponse.PayType item : mPayList) {
                if (item.isSelected) {
                    // Pay id "1" goes to Alipay and "2" to WeChat. Any other selected id does
                    // nothing.
                    if ("1".equals(item.pay_id)) {
                        payWithAlipay();
                        return;
                    }
                    if ("2".equals(item.pay_id)) {
                        payWithWeiXin();
                    }
                    return;
                }
            }
        }
    }

    private void payWithAlipay() {
        // The loading view stays up until onError hides it or onPaySuccess does.
        showLoadingViewInBackground();
        AlipayProxy alipayProxy = new AlipayProxy(getActivity());
        alipayProxy.setOnPayListener(new AlipayProxy.OnPayListener() {
            @Override
            public void onError(String message) {
                hideLoadingViewInBackground();
                showTips(message);
            }

            @Override
            public void onSuccess(String message) {
                showTips(message);
                onPaySuccess();
            }
        });
        // Sends "0" unless the box is ticked, in which case the whole can_use_point string is
        // sent.
        String point="0";
        if (cbJfCheckbox.isChecked()) {
            point=mOrderPayInfo.can_use_point;
        }
        alipayProxy.doPay(getSpiceManager(), mOrderPayInfo.order_name, "蒙马订单", "信息费", point);
    }

    private void payWithWeiXin() {
        WXApi wxApi = new WXApi(getActivity());
        showLoadingViewInBackground();
        wxApi.setListener(new WXApiListener() {
            @Override
            public void onPaymentSuccess() {
            }

            @Override
            public void onPaymentFailed() {
                hideLoadingViewInBackground();
                showTipsInBackground("微信支付失败，请重试");
            }
        });
        String point="0";
        if (cbJfCheckbox.isChecked()) {
            point=mOrderPayInfo.can_use_point;
        }
        wxApi.weixinPay(getSpiceManager(), mOrderPayInfo.order_name,point );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code of the WeChat pay callback activity
        if (resultCode == 696322) {
            // A missing "result" extra defaults to -1 and is treated as a failure; only 0 counts
            // as success.
            int rStatus = data.getIntExtra("result", -1);
            if (rStatus == 0) {
                showTipsInBackground("微信支付成功");
                onPaySuccess();
            } else {
                showTipsInBackground("微信支付失败，请重试");
                hideLoadingViewInBackground();
            }
        } else {
            // Any other result code is reported as a WeChat failure and hides the loading view.
            showTipsInBackground("微信支付失败，请重试");
            hideLoadingViewInBackground();
        }
    }

    @UiThread
    void onPaySuccess() {
        hideLoadingViewInBackground();
        // Both onSuccess and onFailed route to confirmation, so the driver gets there even if the
        // paid notice fails.
        postReq(new OrderService.orderPayed(mOrderPayInfo.order_name), new BaseRequestListener<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse resp) {
                RouteTo.driverOrderConfirm(DriverOrderPayFragment.this, mBatchInfo, mOrderPayInfo.order_name);
            }

            @Override
            public void onFailed(SpiceException spiceException) {
                RouteTo.driverOrderConfirm(DriverOrderPayFragment.this, mBatchInfo, mOrderPayInfo.order_name);
            }
        });
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
