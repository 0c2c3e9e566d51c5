/*
 * Reports the outcome of a social post as a tip on the fragment passed in; nothing happens when
 * the post starts.
 */
package com.oblafen.mengma.share;

import com.oblafen.mengma.common.FragmentBase;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ShareListener implements SocializeListeners.SnsPostListener {
    private final FragmentBase mFragment;

    public ShareListener(FragmentBase fragment) {
        mFragment = fragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(int status) {
        // Only status 200 counts as success; every other code, including other 2xx values, shows
        // the failure tip.
        if (status == 200) {
            mFragment.showTips("分享成功");
        } else {
            mFragment.showTips("分享失败");
        }
    }
}
