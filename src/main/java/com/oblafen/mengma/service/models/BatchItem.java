package com.oblafen.mengma.service.models;

import java.util.List;

/**
 * Batch-level transport item. Its flags arrive as strings and do not share one convention:
 * can_cancel uses 1 and 2, while the edit flags use 1 and 0.
 */
public class BatchItem extends TransportItem {

    public String can_cancel;         // int(1) 是 能否取消 1.能 2.不能
    public String can_edit_amount;            // int(3) 否 能否修改送货量 1.可修改 0.不可修改
    public String can_edit_delivery_price;    // int(2) 是 能否修改送货价 1.可修改 0.不可修改
    public String load_fee_desc;              // Varchar(500) 否 装卸货费⽤用描述
    public String vehicle_condition;          // int(1) 否 车辆状态 (1 到达装货地点 2 车已装货3 到达卸货地点 4 车已卸货)
    public String driver_report;              // int(1) 否 司机操作报告 (1 没接到司机2伴点无 3 路堵 4 车车况 5 其其他) 当货物状态为5 加载此此字段( 异常) , 异常原原因
    public String loss_remark;                // Varchar(500) 否 货物损耗说明
    public String loss_threshold;             // Decimal(15,2) 否 货物损耗价格最小阈值
    public String prepayment_type;            // int(1) 否 预付款方式 1 回执⾛走票后⽀支付 2 安全运达⽀支付（ 需空路单） 3 预付款10 ％ 回执扫描件后⽀支付 4 现现付
    public String is_read;                    // int(11) 用用户户是否读过改条 bil 订单 0 没读过 1 已读
    public List<BatchInfo> batch;             // 批次产品列列表
    /**
     * One entry per batch of a product.
     */
    public static class BatchInfo {
        public String batch_id;               // int(11) 否 批次id
        public String goods_id;               // int(11) 否 产品id 唯一id
        public String goods_unit_name;         // Varchar(10) 否 货物重量单位 吨/公⽄
        public String goods_unit;             // int(2) 否 货物重量单位 2 千克 3 公⽄ 4 吨 5 万吨 6 千吨
        public String goods_weight;      // Decimal(15,2)否 货货物物重量
        /**
         * For example, goods_weight 100 with 30 already scheduled by other batches gives a surplus
         * of 70.
         */
        public String surplus_weight;    // decimal(15,2) 否 剩余量（=goods_weight-已调度量（总计除此异常批次）
        public String start_date;                        // date 否 有效日期开始
        public String expired_date;                         // date 否 有效日期结束
        public int batch_order_count;         // int 否 此异常批次已产生运单个数
        /**
         * isInit and type are client-side state with fixed defaults; they are not among the
         * documented server fields.
         */
        public boolean isInit = false;        // add for init no first
        public int type = 0;                  // add for select number type
    }

    public BatchItem() {
        super();
    }
}
