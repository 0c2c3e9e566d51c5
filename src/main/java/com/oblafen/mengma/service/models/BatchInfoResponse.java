package com.oblafen.mengma.service.models;

import java.io.Serializable;

/**
 * Carries a single TransportItem under data, not a list. Serializable so a screen can keep it in
 * its saved state.
 */
public class BatchInfoResponse extends GeneralResponse implements Serializable {
    public TransportItem data;

    public BatchInfoResponse() {
        super();
    }
}
