// Stand-in for the Alipay SDK's PayTask (the served 15.x has no pay(String)): a billing stand-in whose payments are never paid ("6001", cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
    private static volatile String sNextResult = CANCELLED;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the result string the next pay() returns, for example
     * "resultStatus={9000};memo={};result={...}". Later calls answer "6001" again. App code never
     * calls this.
     */
    public static void setNextResult(String result) {
        sNextResult = result;
    }

    /**
     * orderInfo is ignored, unlike the Alipay SDK, whose pay() runs that order's payment.
     */
    public String pay(String orderInfo) {
        String result = sNextResult;
        sNextResult = CANCELLED;
        return result;
    }
}
