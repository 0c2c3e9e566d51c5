/*
 * Requests payment signing data for an order from one remote method, order.pay, with one class per
 * payment channel. Both classes store their constructor arguments and build the PostRequest from
 * them. The channel is chosen by the fixed pay_id each one sends, and the response model and
 * service method differ per channel.
 */
package com.oblafen.mengma.service.requests;

import com.oblafen.mengma.service.framework.PostRequest;
import com.oblafen.mengma.service.framework.RSPostIF;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.models.PayOrderResponse;
import com.oblafen.mengma.service.models.WeiXinPayOrderResponse;

public class PayService {


    //支付宝
    static final String ALI_PAY_ID="1";
    /**
     * Sent as pay_id by GetWeixinSign, just as ALI_PAY_ID is sent by GetAliSign. Both are strings
     * because they go straight into the request map.
     */
    static final String WEIXIN_PAY_ID="2";

    public static class GetWeixinSign extends RSRequestBase<WeiXinPayOrderResponse, RSPostIF> {

        String orderName;
        String point;

        public GetWeixinSign(String orderName, String point) {
            super(WeiXinPayOrderResponse.class, RSPostIF.class);

            this.orderName=orderName;
            this.point=point;

        }

        @Override
        public WeiXinPayOrderResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("order.pay") {
                @Override
                public void addToMap() {

                    put("order_name", orderName);
                    put("pay_id", WEIXIN_PAY_ID);
                    // use_point carries the caller's point value unchanged.
                    put("use_point", point);

                }
            };

            return getService().getWeiXinSign(postRequest);
        }
    }


    public static class GetAliSign extends RSRequestBase<PayOrderResponse, RSPostIF> {

        String orderName;
        String point;
        String text;

        public GetAliSign(String orderName, String point,String text) {
            super(PayOrderResponse.class, RSPostIF.class);

            this.orderName=orderName;
            this.point=point;
            this.text=text;

        }

        @Override
        public PayOrderResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("order.pay") {
                @Override
                public void addToMap() {

                    put("order_name", orderName);
                    put("pay_id", ALI_PAY_ID);
                    put("use_point", point);
                    // Only the Alipay variant sends a text field; GetWeixinSign has no such
                    // parameter.
                    put("text", text);

                }
            };

            return getService().getAliSign(postRequest);
        }
    }



}
