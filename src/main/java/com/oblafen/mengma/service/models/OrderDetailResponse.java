/*
 * Response that holds a single OrderDetail under data, not a list.
 */
package com.oblafen.mengma.service.models;

public class OrderDetailResponse extends GeneralResponse {
    public OrderDetail data;
}
