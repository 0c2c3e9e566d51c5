/*
 * Response that adds one field to GeneralResponse: pay_data, kept as a plain string.
 */
package com.oblafen.mengma.service.models;

public class OrderPayResponse extends GeneralResponse {
    public String pay_data;

    public OrderPayResponse() {
        super();
    }
}
