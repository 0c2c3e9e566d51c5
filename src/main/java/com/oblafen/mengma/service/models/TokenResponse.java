/*
 * Response that holds a TokenResult (token, code, userId) under data.
 */
package com.oblafen.mengma.service.models;

public class TokenResponse extends GeneralResponse {
    public TokenResult data;

    /**
     * Not static, so each TokenResult instance belongs to an enclosing TokenResponse.
     */
    public class TokenResult {
        public String token;
        public int code;
        public String userId;
    }
}
