/*
 * Response that holds a list of TransportItem entries under data.
 */
package com.oblafen.mengma.service.models;

import java.util.List;

public class TransportSearchResponse extends GeneralResponse {
    public List<TransportItem> data;

    public TransportSearchResponse() {
        super();
    }
}
