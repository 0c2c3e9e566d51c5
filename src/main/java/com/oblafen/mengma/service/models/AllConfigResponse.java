/*
 * Response that holds a cfgData under data; ConfigService reads it from the local database or from
 * the marketing.config request.
 */
package com.oblafen.mengma.service.models;

public class AllConfigResponse extends GeneralResponse {
    public cfgData data;

    public AllConfigResponse() {
        super();
    }
}
