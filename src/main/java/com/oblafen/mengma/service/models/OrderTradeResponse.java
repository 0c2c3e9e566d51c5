package com.oblafen.mengma.service.models;

import java.util.List;

public class OrderTradeResponse extends GeneralResponse {
    public List<TradeInfo> data;

    /**
     * One payment record. out_type 0 marks points granted on sign-off, the same meaning as
     * UserScore type 0; trade_type 0 is a sign-off trade and 1 a guaranteed one.
     */
    public static class TradeInfo {
        public String id;        //int(11)是流水表 id
        public String uid_out;   //int(11)否付款人 uid
        public String uid_in;    //int(11)否收款人 uid
        public String out_id;    //int(11)否出账表 id
        public String created;   //varchar(100)否时间戳
        public String trade_pay; //decimal(15, 2)否付款金额(内容
        public String trade_desc;//varchar(100)否支付宝、微信等返回有用数据
        public String pay_info;  //varchar(200)否付款的卡号
        public String out_type;  //int(1)否对应的出账表 a 表,b 表,c 表 0 为签收给的积分
        public String trade_type;//否0 为签收交易 1 为担保交易
        public String pay_type;  //否对应付款渠道 alipay 支付宝,wx 微信
    }
}
