/*
 * Encodes bytes as Base64 on a single line with Android's encoder.
 */
package com.oblafen.mengma.common.alipay;

public final class Base64 {

    public static String encode(byte[] binaryData) {
        return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
    }
}
