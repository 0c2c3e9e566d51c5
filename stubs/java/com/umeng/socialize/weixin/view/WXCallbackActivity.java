// Stand-in for Umeng share's WXCallbackActivity (not served): a plain Activity for the app's wxapi.WXEntryActivity to extend.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
