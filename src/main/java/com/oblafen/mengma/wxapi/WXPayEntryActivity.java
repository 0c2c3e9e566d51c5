/*
 * Receives WeChat payment results in a loading screen and hands them back to the main activity.
 * The API object is created in onCreate and reused by onNewIntent, so it must exist before a later
 * intent arrives. Payment responses start MainActivity_ with the raw error code and then close
 * this screen.
 */
package com.oblafen.mengma.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblafen.mengma.MainActivity_;
import com.oblafen.mengma.R;
import com.oblafen.mengma.utils.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_loading);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // The launching intent may already carry the WeChat response, so it is handled right away
        // with this activity as the event handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void backToMainActivity(final int errCode) {
        // Starting the next activity and finishing are posted to the UI thread, whichever thread
        // delivered the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent resultIntent = new Intent(WXPayEntryActivity.this, MainActivity_.class);
                resultIntent.putExtra("type", 696322);
                // The WeChat errCode is passed through unchanged, so the receiver must read
                // success or failure from it.
                resultIntent.putExtra("result", errCode);
                LogUtil.loge("weixin, backToMainActivity");
                startActivity(resultIntent);
                finish();
            }
        });
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.logd("weixin", "onPayFinish, errCode = " + resp.errCode);
        // 5: payment response from WeChat
        if (resp.getType() == 5) {
            LogUtil.loge("weixin , paymentstatus");
            backToMainActivity(resp.errCode);
        }
    }
}
