/*
 * Holds the merchant identity and callback endpoints that AlipayProxy's getOrderInfo inserts into
 * every order string it builds.
 */
package com.oblafen.mengma.common.alipay;

public final class Keys {
	// 商户PID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	public static final String DEFAULT_SELLER = "seller@shop.example";
	// 商户URL，充值业务需要此参数
	public static final String RETURN_URL = "http://api.shop.example/alipayCallback/payNotify";
	// 服务器异步通知页面路径
	public static final String NOTI_URL = "http://api.shop.example/alipayCallback/payNotify";
}
