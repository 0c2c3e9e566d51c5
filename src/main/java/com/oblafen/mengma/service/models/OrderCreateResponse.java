package com.oblafen.mengma.service.models;

/**
 * surplus_time is an int, unlike the other numeric fields, which stay strings.
 */
public class OrderCreateResponse extends GeneralResponse {
    public String order_name;   // varchar(100) 是 生成的⻋车辆订单 name
    public int surplus_time; //  int(11) 是 剩余余时间 1 ⼩小时
    public String info_pay;      // varchar(50) 否 付款⼈人信息{ 否{ 已填好好联系⼈人和地址id, uid,address=>{ addree_id}其它其它可填付款⼈人id, 以备以后权限管理 }
    public String can_use_point; // int(11) 否 可使⽤用积分
}
