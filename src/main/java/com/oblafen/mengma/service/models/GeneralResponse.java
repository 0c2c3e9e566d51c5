/*
 * Base of the reply models: each subclass adds its payload fields beside the shared code and msg,
 * which the getters return as stored.
 */
package com.oblafen.mengma.service.models;

/**
 * Envelope of every reply; code 200 (or 0) is success.
 */
public class GeneralResponse {
    public int code;
    public String msg;

    public GeneralResponse() {
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
