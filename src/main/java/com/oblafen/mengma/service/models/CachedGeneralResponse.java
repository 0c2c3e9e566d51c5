/*
 * Adds no fields to GeneralResponse; HostInfoUpdatedResponse and UserInfoUpdatedResponse extend
 * it.
 */
package com.oblafen.mengma.service.models;

public class CachedGeneralResponse extends GeneralResponse {
    public CachedGeneralResponse() {
        super();
    }
}
