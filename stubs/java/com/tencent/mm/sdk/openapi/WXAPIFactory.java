// Stand-in for the WeChat SDK's WXAPIFactory (not served under com.tencent.mm.sdk): a billing stand-in whose payments are never paid; the result reaches the app's wxapi.WXPayEntryActivity as WeChat's does.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static volatile int sNextPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    /**
     * For tests only: the errCode the next payment answers with (ERR_OK = paid). Later payments
     * answer ERR_USER_CANCEL again. App code never calls this.
     */
    public static void setNextPayErrCode(int errCode) {
        sNextPayErrCode = errCode;
    }

    private static class StandInApi implements IWXAPI {
        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req.getType() != 5) {
                return false;
            }
            final int errCode = sNextPayErrCode;
            sNextPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            String packageName = mContext.getPackageName();
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
            intent.putExtra(EXTRA_COMMAND_TYPE, 5);
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mContext.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != 5) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
