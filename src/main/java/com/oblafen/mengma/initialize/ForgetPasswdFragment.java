/*
 * Resets a forgotten password in one of two ways: drivers get an SMS code for their mobile and
 * submit it with a new password, while hosts enter a mail address and get a reset mail. init shows
 * one of the two layouts from the birth message. getVerify keeps the code's connect_id and locks
 * the resend button for 60 seconds. resetPasswd will not submit until that id is set and the form
 * passes checkValidate. The timer is cancelled in onDestroyView so it stops touching the button
 * once the view is gone.
 */
package com.oblafen.mengma.initialize;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.Tool;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The type comes from LoginFragment.birthMessage ("loginType"): drivers reset by SMS code, hosts
 * get a reset mail.
 */
@EFragment(R.layout.forget_passwd_frag)
public class ForgetPasswdFragment extends FragmentBase {

    @ViewById
    View llDriver, llHost;
    @ViewById
    MaterialEditText tvMobile, tvVerify, tvPassword, tvPassword2, tvMail;
    @ViewById
    Button btnVerify;
    @ViewById
    View llLoading;

    /**
     * Set by a successful sendVerCode and sent with the reset so the code can be matched. An empty
     * value means no code was requested yet, and each new request replaces it.
     */
    private String code_connect_id = "";
    private CountDownTimer timer;

    @AfterViews
    void init() {
        // Any value other than 1, or no birth message at all, falls back to the driver's SMS
        // layout.
        if (mBirthMsg != null && mBirthMsg.getInt("loginType") == 1) {
            llDriver.setVisibility(View.GONE);
            llHost.setVisibility(View.VISIBLE);
        } else {
            llDriver.setVisibility(View.VISIBLE);
            llHost.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isShowAction() {
        return false;
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors show at once.
     * Each password must be at least 8 characters with no whitespace at all, since \S{8,} has to
     * match the whole text. For example, "abc 12345" fails.
     */
    private boolean checkValidate() {
        boolean isValidate = true;
        if (tvMobile.getText().toString().isEmpty()) {
            isValidate = false;
            tvMobile.setError("请输入手机号");
        }
        if (tvVerify.getText().toString().isEmpty()) {
            isValidate = false;
            tvVerify.setError("请输入验证码");
        }

        if (!tvPassword.validateWith(new RegexpValidator("密码至少8位", "\\S{8,}"))) {
            isValidate = false;
        }
        if (!tvPassword2.validateWith(new RegexpValidator("密码至少8位", "\\S{8,}"))) {
            isValidate = false;
        }

        // Compared even when a length check already failed. In that case the mismatch error
        // replaces the one shown on tvPassword2.
        if (!tvPassword.getText().toString().equals(tvPassword2.getText().toString())) {
            isValidate = false;
            tvPassword2.setError("两次输入密码必须一致");
        }
        return isValidate;
    }

    @Click(R.id.btnVerify)
    void getVerify() {
        // Only the mobile is needed to request a code; the rest of the form is checked on submit.
        if (tvMobile.getText().toString().isEmpty()) {
            tvMobile.setError("请输入手机号");
            return;
        }
        postReq(new MemberService.sendVerCode(tvMobile.getText().toString()), new BaseRequestListener<MobileVerifyResponse>() {
            @Override
            public void onSuccess(MobileVerifyResponse resp) {
                code_connect_id = resp.connect_id;
                showTipsInBackground("验证码已发送");
                // The lock starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                startCountDown();
            }
        });
    }

    @Click(R.id.btnSubmit)
    void resetPasswd() {
        // The connect_id check comes first, so without a requested code no field errors are shown.
        if (!Tool.isEffective(code_connect_id)) {
            showTips("请先获取短信验证码");
        } else if (checkValidate()) {
            postReq(new MemberService.forgetPasswd(tvMobile.getText().toString(),
                    tvPassword.getText().toString(),
                    tvPassword2.getText().toString(),
                    tvVerify.getText().toString(),
                    code_connect_id), new BaseRequestListener<GeneralResponse>() {
                @Override
                public void onSuccess(GeneralResponse resp) {
                    showTipsInBackground("修改成功");
                    // Leaves this screen through the activity's back handling.
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Click(R.id.btnSendMail)
    void sendMail() {
        if (tvMail.getText().toString().isEmpty()) {
            tvMail.setError("请输入邮箱地址");
            return;
        }
        postReq(new MemberService.hostForgetPasswd(tvMail.getText().toString()), new BaseRequestListener<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse resp) {
                showAlertDialog("发送成功, 请到邮箱中点击链接重置密码");
            }
        });
    }

    private void startCountDown() {
        btnVerify.setEnabled(false);
        // Runs for 60 s with a 1 s tick. onTick gets the milliseconds left, so the label shows
        // whole seconds rounded down; for example, 59 400 ms shows 59.
        timer = new CountDownTimer(60 * 1000, 1000L) {
            @Override
            public void onTick(long l) {
                btnVerify.setText(l / 1000L + "秒后重发");
            }

            @Override
            public void onFinish() {
                btnVerify.setEnabled(true);
                btnVerify.setText("获取验证码");
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        // Still null if no code was ever sent.
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
