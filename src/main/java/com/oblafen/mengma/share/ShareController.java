/*
 * Creates a fresh UMSocialService bound to the fixed descriptor on every call; no instance is
 * cached or shared between callers.
 */
package com.oblafen.mengma.share;

import com.umeng.socialize.controller.UMSocialService;

public class ShareController {
    private static final String DESCRIPTOR = "com.umeng.share";

    public static UMSocialService initShare(String title, String content, String targetUrl, String imageUrl) {
        return new UMSocialService(DESCRIPTOR);
    }
}
