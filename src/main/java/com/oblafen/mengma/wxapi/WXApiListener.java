/*
 * Declares callbacks for reporting whether a payment succeeded or failed.
 */
package com.oblafen.mengma.wxapi;

public interface WXApiListener {
    void onPaymentSuccess();

    void onPaymentFailed();
}
