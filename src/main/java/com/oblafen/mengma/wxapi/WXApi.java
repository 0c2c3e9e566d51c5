/*
 * Starts an in-app payment: it checks that the client app is installed, asks the server for the
 * order's signing data through a RoboSpice request, copies that data into a PayReq and sends it
 * through the IWXAPI made in the constructor. Every failure on the way funnels into onFailed: no
 * app installed, a request failure, a reply without code 200 or pay_data, or sendReq returning
 * false. Set the listener before calling weixinPay, because the missing-app case reports at once,
 * on the calling thread.
 */
package com.oblafen.mengma.wxapi;

import android.app.Activity;

import com.oblafen.mengma.service.models.WeiXinPayOrderResponse;
import com.oblafen.mengma.service.requests.PayService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat pay: fetches the signed prepay order from the server and hands it to WeChat. The result
 * comes back through WXPayEntryActivity; the listener hears only of failures before that.
 */
public class WXApi {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Created and registered with APP_ID once per instance; weixinPay uses it both for the install
     * check and to send the request.
     */
    private final IWXAPI mApi;
    /**
     * May stay null; failures are then dropped.
     */
    private WXApiListener mListener;

    public WXApi(Activity activity) {
        mApi = WXAPIFactory.createWXAPI(activity, APP_ID);
        mApi.registerApp(APP_ID);
    }

    public void setListener(WXApiListener listener) {
        mListener = listener;
    }

    public void weixinPay(SpiceManager sm, String orderName, String point) {
        if (!mApi.isWXAppInstalled()) {
            onFailed();
            return;
        }
        PayService.GetWeixinSign request = new PayService.GetWeixinSign(orderName, point);
        RequestListener<WeiXinPayOrderResponse> listener = new RequestListener<WeiXinPayOrderResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                onFailed();
            }

            @Override
            public void onRequestSuccess(WeiXinPayOrderResponse response) {
                // A null reply, any code other than 200 or a missing pay_data block all count as
                // failure, so no PayReq is built from partial data.
                if (response == null || response.code != 200 || response.pay_data == null) {
                    onFailed();
                    return;
                }
                PayReq req = new PayReq();
                req.appId = APP_ID;
                req.partnerId = response.pay_data.partnerid;
                req.prepayId = response.pay_data.prepayid;
                // When the server sends no package value, the fixed "Sign=WXPay" text is sent in
                // its place.
                req.packageValue = response.pay_data.packages != null ? response.pay_data.packages : "Sign=WXPay";
                req.nonceStr = response.pay_data.noncestr;
                req.timeStamp = response.pay_data.timestamp;
                req.sign = response.pay_data.sign;
                // sendReq returning false means the request never reached the client app, which is
                // reported as a failure; a true result only means it was handed over.
                if (!mApi.sendReq(req)) {
                    onFailed();
                }
            }
        };
        // The key joins the request class name and orderName, so repeated requests for the same
        // order share one RoboSpice key.
        sm.execute(request, request.getClass().getName() + orderName, -1L, listener);
    }

    /**
     * Does nothing when no listener is set.
     */
    private void onFailed() {
        if (mListener != null) {
            mListener.onPaymentFailed();
        }
    }
}
