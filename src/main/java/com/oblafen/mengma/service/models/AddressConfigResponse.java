/*
 * Response that holds a cfgData under data; getDbAdConfig loads it from the local DbService.
 */
package com.oblafen.mengma.service.models;

public class AddressConfigResponse extends GeneralResponse {
    public cfgData data;

    public AddressConfigResponse() {
        super();
    }
}
