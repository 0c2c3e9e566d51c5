/*
 * Shared user-facing messages for a data parse failure and an unavailable network.
 */
package com.oblafen.mengma.common;

public class AppConfig {
    public static final String CAST_INVALID = "数据解析失败";
    public static final String NET_INVALID = "网络不可用，请检查网络设置";
}
