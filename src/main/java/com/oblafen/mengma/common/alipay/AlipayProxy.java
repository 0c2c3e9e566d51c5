/*
 * Runs a payment through the Alipay SDK. doPay builds an order string and passes its UTF-8 bytes
 * through Base64.encode into a server request, which returns a price and extra pay data. It then
 * calls PayTask.pay on a background thread. The SDK result is posted to a main-looper Handler,
 * which parses it with PayResult and reports success or an error message to the OnPayListener. A
 * listener must be set before the result arrives, or the Handler drops the message.
 */
package com.oblafen.mengma.common.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.models.PayOrderResponse;
import com.oblafen.mengma.service.requests.PayService;
import com.oblafen.mengma.utils.LogUtil;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.nio.charset.Charset;

public class AlipayProxy {
    private static final String TAG = "AlipayProxy";

    private static final int SDK_PAY_FLAG = 696323;

    private final Activity mActivity;

    /**
     * Bound to the main looper, so OnPayListener callbacks run on the UI thread even though the
     * payment call finishes on a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mOnPayListener == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        mOnPayListener.onSuccess("支付成功");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            mOnPayListener.onError("支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            mOnPayListener.onError("支付失败");
                        }
                    }
                    break;
                }
                case 696324: {
                    mOnPayListener.onError("检查结果为："+msg.obj);
                    break;
                }
                // Any other message code is ignored.
                default:
                    break;
            }
        }
    };
    private OnPayListener mOnPayListener;

    public void setOnPayListener(OnPayListener onPayListener) {
        mOnPayListener = onPayListener;
    }

    public AlipayProxy(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(String outTradeNo, String subject, String body) {

        // 参数编码字符集
        String orderInfo = "_input_charset=" + "\"" + "utf-8" + "\"";
        // 商品的描述信息
        orderInfo += "&body=" + "\"" + body + "\"";
        // 未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";
        // 接收支付宝服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + Keys.NOTI_URL + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
        // 签约合作者身份ID
        orderInfo += "&partner=" + "\"" + Keys.DEFAULT_PARTNER + "\"";

        // 支付类型， 1代表商品购买
        orderInfo += "&payment_type=\"1\"";
        // 支付完成后的返回地址
        orderInfo += "&return_url=" + "\"" + Keys.RETURN_URL + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + Keys.DEFAULT_SELLER + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // Keys appear in alphabetical order with every value wrapped in double quotes; body and
        // subject are inserted exactly as passed in.
        return orderInfo;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void doPay(SpiceManager paySm, String orderNo, String subject, String body, String point) {
        // The same order string is sent encoded to the server, and later, with total_fee and
        // pay_data appended, handed to PayTask.
        final String orderInfo = getOrderInfo(orderNo, subject, body);
        RSRequestBase request = new PayService.GetAliSign(orderNo,point,Base64.encode(orderInfo.getBytes(Charset.forName("UTF-8"))));
        RequestListener<PayOrderResponse> listener = new RequestListener<PayOrderResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (mOnPayListener != null) {
                    mOnPayListener.onError("支付失败");
                }
            }

            @Override
            public void onRequestSuccess(final PayOrderResponse generalResponse) {
                // Any code other than 200 ends the flow silently: no thread starts and the
                // listener hears nothing.
                if (generalResponse.code == 200) {
                    final Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(mActivity);
                            // 调用支付接口，获取支付结果
                            LogUtil.loge(orderInfo + "&" + generalResponse.pay_data);
                            // total_fee comes from the server response, not from the caller, and
                            // pay_data is appended last after another ampersand. pay blocks until
                            // the SDK returns its result string.
                            String result = alipay.pay(orderInfo + "&total_fee=\"" + generalResponse.price + "\"&" + generalResponse.pay_data);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // Handing the result to mHandler moves processing back to the main
                            // thread.
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        };
        // The cache key joins the request class name with the order number, and -1L is passed as
        // the cache-duration argument.
        paySm.execute(request, request.getClass().getName() + orderNo, -1L, listener);
    }

    /**
     * 获取签名方式 ,RSA
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Receives the outcome on the main thread; onError covers request failures, the
     * pending-confirmation status and outright failure.
     */
    public interface OnPayListener {
        void onSuccess(String msg);

        void onError(String errorMsg);
    }
}
