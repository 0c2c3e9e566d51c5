/*
 * Response that holds a list of BatchItem entries under data.
 */
package com.oblafen.mengma.service.models;

import java.util.List;

public class PushGoodsListResponse extends GeneralResponse {
    public List<BatchItem> data;
}
