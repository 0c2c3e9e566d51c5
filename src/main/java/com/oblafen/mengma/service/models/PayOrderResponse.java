/*
 * Response that adds pay_data and price to GeneralResponse, both kept as strings.
 */
package com.oblafen.mengma.service.models;

public class PayOrderResponse  extends GeneralResponse {
    public String pay_data;
    public String price;
    public PayOrderResponse() {
        super();
    }
}
