package com.oblafen.mengma.service.models;

/**
 * Extends OrderItem with detail-only fields; can_use_point and info_pay mirror the ones in
 * OrderCreateResponse.
 */
public class OrderDetail extends OrderItem {
    public String load_goods_num;   // int(3) 否 应该装货点数 (PS: 装货点数可不不填写 ⻋车辆不不准确的就不不填, ⻋车辆确定就填SULH)
    public String unload_goods_num; // int(3) 否 应该卸货点数
    public String load_goods_pic;   // varchar(250) 否 装货相关材料料( 最多5 张图⽚片) 返回 base64 编码
    public String unload_goods_pic; // varchar(250) 否 卸货相关材料料( 最多5 张图⽚片) 返回 base64 编码
    public String can_use_point; // int(11) 否 可使⽤用积分
    public String info_pay;      // varchar(50) 否 订单付款选择的付款⼈人信息{ 否{ 已填好好联系⼈人和地址id, uid,address=>{ addree_id}其它其它可填付款⼈人id, 以备以后权限管理 }
    /**
     * Here surplus_time is counted in minutes.
     */
    public int surplus_time;     // int 否 限制选择时间分钟数
}
