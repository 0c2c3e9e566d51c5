/*
 * Response that holds a cfgData under data; getDbConfig loads it from the local DbService.
 */
package com.oblafen.mengma.service.models;

public class ConfigResponse extends GeneralResponse {
    public cfgData data;

    public ConfigResponse() {
        super();
    }
}
