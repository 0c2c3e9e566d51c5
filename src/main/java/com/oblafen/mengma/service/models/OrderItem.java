package com.oblafen.mengma.service.models;

/**
 * The can_* flags are documented as boolean but arrive as strings, so parse them before testing.
 */
public class OrderItem extends TransportItem {
    public String order_name;       //  int(11) 是 订单id
    public String order_status;     //  int(11) 是 订单状态( 参照 order_list)
    public String order_status_name; // string 是 订单状态转译
    public String can_load;         // boolean 否 是否可以装货
    public String can_unload;       // boolean 否 是否可以卸货
    public String can_cancel;       // boolean 否 是否可以取消
    public String can_pay;          // boolean 否 是否可以支付
    public OrderItem() {
        super();
    }
}
