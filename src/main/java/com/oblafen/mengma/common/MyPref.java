/*
 * Declares the app's shared-preference keys for AndroidAnnotations, which generates MyPref_ with a
 * typed get, put and remove for each method; annotated defaults apply while a key is unset.
 */
package com.oblafen.mengma.common;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface MyPref {

    String userId();

    String accountMail();

    String password();

    @DefaultString("")
    String channelID();

    String versionName();

    //是否需要推送（默认：不拒绝）

    @DefaultBoolean(true)
    boolean needPush();

    @DefaultBoolean(false)
    boolean needTts();

    @DefaultString("")
    String uid_h();

    @DefaultString("")
    String uid_d();

    /**
     * FragmentBase.checkIsLogin accepts only 0 or 1 here, so this default fails both checks.
     */
    @DefaultInt(2)//未登录
    int userType();

    int loginType();

    String accountName();

    String openUserId();

    String imToken();

    String connectId(); //固定的连接指令

    @DefaultString("44.0000#113.0000")
    String lastMapLocation();

    String car_weigth();


}
