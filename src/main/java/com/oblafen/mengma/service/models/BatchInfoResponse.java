package com.oblafen.mengma.service.models;

/**
 * Carries a single TransportItem under data, not a list.
 */
public class BatchInfoResponse extends GeneralResponse {
    public TransportItem data;

    public BatchInfoResponse() {
        super();
    }
}
