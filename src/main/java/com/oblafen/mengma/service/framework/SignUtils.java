/*
 * Produces a request signature from a parameter map through one static method.
 */
package com.oblafen.mengma.service.framework;

import com.oblafen.mengma.utils.Tool;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: md5 of the non-null parameters as "k=v" joined by "&" in key order.
 */
public class SignUtils {

    public static String SignMap(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in String order without touching the caller's map. A null
        // value skips its key and its "&", so {b=2, a=1, c=null} hashes "a=1&b=2".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return Tool.getMd5(sb.toString());
    }
}
