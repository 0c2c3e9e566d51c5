/*
 * Response that adds one field to GeneralResponse: the string connect_id.
 */
package com.oblafen.mengma.service.models;

public class MobileVerifyResponse extends GeneralResponse {
    public String connect_id;  // varchar(255) 否 连接用户消息
    public MobileVerifyResponse() {
        super();
    }
}
