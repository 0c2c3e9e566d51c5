/*
 * Response that holds a price and a WeixinPay block; the block's fields hold the prepay values for
 * a WeChat payment that the field comments describe.
 */
package com.oblafen.mengma.service.models;

public class WeiXinPayOrderResponse   extends GeneralResponse {

    public WeixinPay pay_data;
    public String price;
    /**
     * Not static, so each WeixinPay instance belongs to an enclosing WeiXinPayOrderResponse.
     */
    public class WeixinPay {
         public String packages;        //Sign=WXPay
        public String noncestr;       //随机字符串
        public String timestamp;      //时间戳
        public String partnerid;//商户id
        public String prepayid; //第一步生成的预支付id
        public String sign;     //签名
    }
}
