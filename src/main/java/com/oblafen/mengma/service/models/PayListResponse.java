/*
 * Response that holds a list of PayType entries, each with an id, a name, an icon and a selection
 * flag.
 */
package com.oblafen.mengma.service.models;

import java.util.ArrayList;
import java.util.List;

public class PayListResponse extends GeneralResponse {
    /**
     * Starts as an empty list, so a newly built response never has a null data.
     */
    public List<PayType> data = new ArrayList<>();

    public static class PayType {
        public String pay_id;   // 0 积分 1 支付宝 2 微信 3 银行卡
        public String name;
        public String icon;
        public boolean isSelected;
    }
}
