package com.oblafen.mengma.service.models;

/**
 * Here verify includes 0 for not yet reviewed, unlike HostInfoUpdatedResponse.
 */
public class UserInfoUpdatedResponse extends CachedGeneralResponse {
    public String verify;             //  是 屏幕审核 0.未审核 1.审核中 2.不通过 3.通过
    public String verify_reason;      //  否 变更原因,待审核/通过时为空

    public UserInfoUpdatedResponse() {
        super();
    }
}
