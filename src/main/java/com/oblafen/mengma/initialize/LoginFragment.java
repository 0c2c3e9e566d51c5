/*
 * Signs in a driver or a host, depending on mLoginType, which the caller passes as a fragment
 * argument: 0 uses a mobile number and any other value a mail address. After local checks, signIn
 * returns the user id and connect_id, which are saved together with the account, the password's
 * md5 and the type. A push alias is then set and getIMToken is fetched. Only once that token is
 * stored does the screen go to the driver or host home. The same type also picks the register
 * screen and, through birthMessage, the forgot-password mode.
 */
package com.oblafen.mengma.initialize;

import android.os.Bundle;
import android.view.View;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.service.framework.ServiceUtils;
import com.oblafen.mengma.service.models.LoginResponse;
import com.oblafen.mengma.service.models.TokenResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.Tool;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.login_frag)
public class LoginFragment extends FragmentBase {

    @FragmentArg
    int mLoginType; // 0-司机 1-货主

    @ViewById
    MaterialEditText tvName;
    @ViewById
    MaterialEditText tvPassword;
    @ViewById
    View llLoading;

    @AfterViews
    void init() {
        // The hint and the empty-field error both tell whether a mobile or a mail address is
        // expected.
        tvName.setHint(mLoginType == 0 ? "请输入手机号" : "请输入邮箱地址");
    }

    @Override
    protected boolean isShowAction() {
        return false;
    }

    private boolean checkValidate() {
        boolean isValidate = true;
        if (tvName.getText().toString().isEmpty()) {
            isValidate = false;
            tvName.setError(mLoginType == 0 ? "请输入手机号" : "请输入邮箱地址");
        }

        // At least 8 characters with no whitespace, because the pattern must match the whole
        // password.
        if (!tvPassword.validateWith(new RegexpValidator("密码至少8位", "\\S{8,}"))) {
            isValidate = false;
        }
        return isValidate;
    }

    @Click(R.id.btnLogin)
    void login() {
        if (checkValidate()) {
            // The password goes out as an md5 hash, and the type goes out as a string, e.g. "0"
            // for a driver.
            postReq(new MemberService.signIn(tvName.getText().toString(), ServiceUtils.md5(tvPassword.getText().toString()), "" + mLoginType)
                    , new BaseRequestListener<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse resp) {
                    showTipsInBackground("登录成功");
                    // ServiceUtils.md5 only delegates to Tool.getMd5, so the stored password hash
                    // is the same value that was just sent.
                    myPref.edit()
                            .accountName()
                            .put(tvName.getText().toString())
                            .password()
                            .put(Tool.getMd5(tvPassword.getText().toString()))
                            .userType()
                            .put(mLoginType)
                            .userId()
                            .put(resp.uid)
                            .connectId()
                            .put(resp.connect_id)
                            .apply();

                    // The alias tag follows the login type. It is set before the token request,
                    // whatever that request's outcome.
                    addAlias(resp.uid, mLoginType == 0 ? "MENGMA_AND_DRIVER" : "MENGMA_AND_OWNER");
                    // Nested so that the IM token is asked for only after sign-in succeeded and
                    // its ids are stored.
                    postReq(new MemberService.getIMToken(), new BaseRequestListener<TokenResponse>() {
                        @Override
                        public void onSuccess(TokenResponse tokenResp) {
                            myPref.edit()
                                    .imToken()
                                    .put(tokenResp.data.token)
                                    .apply();

                            // Home is reached only after the token is saved. Without a token this
                            // screen stays open, even though the login data is already stored.
                            if (mLoginType == 0)
                                RouteTo.driverHome(LoginFragment.this);
                            else
                                RouteTo.hostHome(LoginFragment.this);
                        }
                    });
                }
            });
        }
    }

    @Click(R.id.tvRegister)
    void gotoRegister() {
        if (mLoginType == 0)
            RouteTo.registerDriver(this);
        else
            RouteTo.registerHost(this);
    }

    @Click(R.id.tvForget)
    void gotoForget() {
        RouteTo.forgetPasswd(this);
    }

    /**
     * ForgetPasswdFragment reads "loginType" to choose the SMS or the mail reset.
     */
    @Override
    public Bundle birthMessage() {
        Bundle bd = new Bundle();
        bd.putInt("loginType", mLoginType);
        return bd;
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
