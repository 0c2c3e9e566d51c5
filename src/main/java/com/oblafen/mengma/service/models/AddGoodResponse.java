package com.oblafen.mengma.service.models;

/**
 * Reply to adding goods; every field, including the numeric verify code, arrives as a string.
 */
public class AddGoodResponse extends GeneralResponse {
    public String goods_order_id;  // int(11) 是 生成的货物单⼦⼦ID
    public String verify;          // int(1) 是 屏幕审核 0.未审核 1.审核中 2.不不通过 3.通过 4. 等待上传信息
    public String verify_reason;   // 不不可空 varchar(500) 否 变更变原原因, 屏幕审核中/通过 时 为空
}
