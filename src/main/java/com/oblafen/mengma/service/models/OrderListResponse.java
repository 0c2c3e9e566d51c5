/*
 * Response that holds a list of OrderItem entries under data.
 */
package com.oblafen.mengma.service.models;

import java.util.List;

public class OrderListResponse extends GeneralResponse {
    public List<OrderItem> data;
}
