/*
 * Handles WeChat callbacks on top of the Umeng callback activity while showing a loading layout.
 * Each response is sorted by its error code into a numeric result, and only a successful
 * authorization that carries a non-empty code goes on to the access-token request; every other
 * outcome closes the activity. Requests from WeChat are only logged.
 */
package com.oblafen.mengma.wxapi;

import android.os.Bundle;

import com.oblafen.mengma.R;
import com.oblafen.mengma.utils.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    private void reqAccessToken(String code) {
    }

    private void reqUserInfo(String aToken, String openId) {
    }

    private void backToMainActivity(String openid, String nickName) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is set up before the layout is shown, so its own WeChat handling runs
        // before this activity's.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_loading);
        LogUtil.loge("weixin", "onCreate" + this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.loge("weixin, onReq " + req.getType() + "," + req.transaction + "," + req.openId + ",");
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // The result starts at 0 and code starts empty, so any response that sets neither ends in
        // finish() below.
        int result = 0;
        String code = "";
        LogUtil.loge("#######onResp ###" + resp.getType() + "," + resp.errCode + "," + resp.openId);
        // Error codes map to results: auth denied gives 3, user cancel gives 2, unknown codes give
        // 4 and OK is split by response type. For example, a user cancel gives 2, which is not 1,
        // so the activity finishes.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = 3;

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = 2;

                break;
            case BaseResp.ErrCode.ERR_OK:
                // Type 1 is cast to SendAuth.Resp, so only that branch reads an authorization code
                // and sets result to 1.
                if (resp.getType() == 1) {
                    code = ((SendAuth.Resp) resp).code;
                    result = 1;
                } else if (resp.getType() == 2) {
                    // A share needs no code: result stays 0 and the activity closes below.
                    break;
                }

                break;
            default:
                result = 4;

                break;
        }
        // Both checks are needed, because an OK auth response with an empty code still finishes
        // instead of requesting a token.
        if (result == 1 && !"".equals(code)) {
            LogUtil.loge("weixin, reqAccessToken - " + code);
            reqAccessToken(code);
        } else {
            LogUtil.loge("weixin, quit - " + code);
            finish();
        }
    }
}
