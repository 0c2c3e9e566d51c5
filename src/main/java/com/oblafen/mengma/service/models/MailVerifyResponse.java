/*
 * Response that adds one field to GeneralResponse: the string verify_token.
 */
package com.oblafen.mengma.service.models;

public class MailVerifyResponse extends GeneralResponse {
    public String verify_token;  // varchar(32) 否 邮箱验证码
    public MailVerifyResponse() {
        super();
    }
}
