package com.oblafen.mengma.service.models;

/**
 * uid and connect_id are strings; verify carries no inline code list here.
 */
public class LoginResponse extends GeneralResponse {
    public String uid;         //  int(11) 否 用户id
    public String connect_id;  //  varchar(255) 是 融云connectId
    public String verify;

    public LoginResponse() {
        super();
    }
}
