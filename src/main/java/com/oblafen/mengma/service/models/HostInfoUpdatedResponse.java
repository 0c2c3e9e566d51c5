package com.oblafen.mengma.service.models;

/**
 * Here verify has no 0 code, unlike UserInfoUpdatedResponse.
 */
public class HostInfoUpdatedResponse extends CachedGeneralResponse {
    public String verify;           // int(1) 是 屏幕审核 1.审核中 2.不通过 3.通过
    public String verify_reason;    //varchar(500) 否 变更原因,审核中/通过时为空

    public HostInfoUpdatedResponse() {
        super();
    }
}
