/*
 * Host registration screen whose flow has a required order. Tapping the verify button mails a
 * verification to the address in tvName and keeps the returned verify_token. Only after that does
 * the register button validate the form and post the register request. On success it stores the
 * new account in myPref, adds an alias for the user id, requests an IM token and saves it, then
 * routes to host detail. Each later step runs only from the success callback of the step before
 * it, so a failed request stops the chain there.
 */
package com.oblafen.mengma.initialize;

import android.view.View;
import android.widget.Button;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.MyPref_;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.service.models.MailVerifyResponse;
import com.oblafen.mengma.service.models.RegisterResponse;
import com.oblafen.mengma.service.models.TokenResponse;
import com.oblafen.mengma.service.models.UserInfoUpdatedResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.Tool;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.register_host_frag)
public class RegisterHostFragment extends FragmentBase {

    @ViewById
    MaterialEditText tvName;
    @ViewById
    MaterialEditText tvPassword;
    @ViewById
    MaterialEditText tvPassword2;
    @ViewById
    MaterialEditText tvVerify;
    @ViewById
    Button btnRegister;
    @ViewById
    Button btnVerify;
    @ViewById
    View llLoading;

    /**
     * Filled only by a successful mail-verify response, and nextRegister checks it with
     * Tool.isEffective before it posts anything.
     */
    private String verify_token = "";

    @AfterViews
    void init() {

    }

    @Override
    protected boolean isShowAction() {
        return false;
    }

    /**
     * Every check runs instead of returning at the first failure, so all bad fields show their
     * errors at once; the result is true only if none failed.
     */
    private boolean checkValidate() {
        boolean isValidate = true;
        if (tvName.getText().toString().isEmpty()) {
            isValidate = false;
            tvName.setError("请输入邮箱地址");
        }

        // The pattern needs eight or more non-whitespace characters, so "pass word" fails because
        // neither "pass" nor "word" reaches eight.
        if (!tvPassword.validateWith(new RegexpValidator("密码至少8位", "\\S{8,}"))) {
            isValidate = false;
        }
        if (!tvPassword2.validateWith(new RegexpValidator("密码至少8位", "\\S{8,}"))) {
            isValidate = false;
        }

        // Equality is checked even when the length rule already failed, and the mismatch error is
        // always put on the second field.
        if (!tvPassword.getText().toString().equals(tvPassword2.getText().toString())) {
            isValidate = false;
            tvPassword2.setError("两次输入密码必须一致");
        }

        return isValidate;
    }

    @Click(R.id.btnRegister)
    void nextRegister() {

        // Registration is refused until a verification has been requested, whatever the form
        // holds.
        if (!Tool.isEffective(verify_token)) {
            showTips("请先进行邮箱验证");
        } else if (checkValidate()) {
            postReq(new MemberService.register(tvName.getText().toString(), tvPassword.getText().toString(), "1", verify_token)
                    , new BaseRequestListener<RegisterResponse>() {
                @Override
                public void onSuccess(RegisterResponse resp) {
                    showTipsInBackground("注册成功");
                    // The password is kept as the MD5 of the typed text, not as plain text;
                    // userType 1 with a non-empty connectId is what
                    // UserTypeSwitcherFragment.autoLogin reads to send the user straight to host
                    // home.
                    myPref.edit()
                            .accountName()
                            .put(tvName.getText().toString())
                            .password()
                            .put(Tool.getMd5(tvPassword.getText().toString()))
                            .userType()
                            .put(1)
                            .userId()
                            .put(resp.getUser().getId())
                            .connectId()
                            .put(resp.connect_id)
                            .apply();

                    addAlias(resp.getUser().getId(), "MENGMA_AND_OWNER");
                    // The token request starts only inside the register success callback, so it
                    // always follows the preference write above.
                    postReq(new MemberService.getIMToken(), new BaseRequestListener<TokenResponse>() {
                        @Override
                        public void onSuccess(TokenResponse tokenResp) {
                            myPref.edit()
                                    .imToken()
                                    .put(tokenResp.data.token)
                                    .apply();

                            // The submit callback is empty, so nothing happens back in this
                            // fragment when the detail screen submits.
                            RouteTo.hostDetail(RegisterHostFragment.this, null, new HostDetailedFragment.onBackListener() {
                                @Override
                                public void onSubmitSucc(UserInfoUpdatedResponse resp) {

                                }
                            });
                        }

                    });
                }

            });
        }
    }

    @Click(R.id.btnVerify)
    void getVerify() {

        // The address is sent without running checkValidate, so an empty or malformed tvName still
        // goes out.
        postReq(new MemberService.sendMailVerify(tvName.getText().toString()), new BaseRequestListener<MailVerifyResponse>() {
            @Override
            public void onSuccess(MailVerifyResponse resp) {
                // The token is kept when the mail is sent, before the link is clicked, so the
                // register button accepts it at once.
                verify_token = resp.verify_token;
                showAlertDialog("发送成功, 请到邮箱中点击验证链接后, 继续点击注册完成注册登录");
            }
        });
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
