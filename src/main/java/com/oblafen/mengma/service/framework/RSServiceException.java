/*
 * Holds a server reply's numeric code, message and raw JSON as a checked exception. It extends
 * Retrofit's ConversionException, so the converter's fromBody can throw it directly.
 */
package com.oblafen.mengma.service.framework;

import retrofit.converter.ConversionException;

public class RSServiceException extends ConversionException {

    private int code;
    private String message;
    private String json;

    public RSServiceException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
        // The two-argument form stores an empty string rather than null, so getJson is non-null
        // for exceptions built this way.
        json = "";
    }

    public RSServiceException(int code, String message, String json) {
        super(message);
        this.code = code;
        this.message = message;
        this.json = json;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getJson() {
        return json;
    }

    public static enum CustomServiceExceptionCode {
        NullPointerReturn(-100);
        private final int mCode;
        private CustomServiceExceptionCode(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }
}
