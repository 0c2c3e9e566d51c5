/*
 * Registers a new driver in two steps. sendMobileVerify sends an SMS code whose connect_id is
 * kept, then register submits the mobile, password, code and that id with user type "0". On
 * success the same login data a sign-in writes is stored, a driver push alias is set and the IM
 * token fetched. Only after that does the flow open the driver detail screen. The code button is
 * locked for 60 seconds after each send, and the timer is cancelled with the view.
 */
package com.oblafen.mengma.initialize;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.models.RegisterResponse;
import com.oblafen.mengma.service.models.TokenResponse;
import com.oblafen.mengma.service.models.UserInfoUpdatedResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.Tool;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.register_driver_frag)
public class RegisterDriverFragment extends FragmentBase {

    @ViewById
    MaterialEditText tvMobile;
    @ViewById
    MaterialEditText tvVerify;
    @ViewById
    MaterialEditText tvPassword;
    @ViewById
    MaterialEditText tvPassword2;
    @ViewById
    Button btnVerify;
    @ViewById
    View llLoading;

    /**
     * Empty until sendMobileVerify succeeds, and nextRegister will not submit while it is empty. A
     * new code request overwrites it, so only the latest code's id is sent.
     */
    private String code_connect_id = "";
    private CountDownTimer timer;

    @Override
    protected boolean isShowAction() {
        return false;
    }

    /**
     * Collects every error before returning so all bad fields are marked at once. Both passwords
     * need 8 or more characters with no whitespace and must be equal.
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

        if (!tvPassword.getText().toString().equals(tvPassword2.getText().toString())) {
            isValidate = false;
            tvPassword2.setError("两次输入密码必须一致");
        }

        return isValidate;
    }

    @Click(R.id.btnRegister)
    void nextRegister() {

        // Checked before the form, so without a code no field errors appear.
        if (!Tool.isEffective(code_connect_id)) {
            showTips("请先获取短信验证码");
        } else if (checkValidate()) {
            // The last argument "0" matches the user type 0 stored on success.
            postReq(new MemberService.register(tvMobile.getText().toString(), tvPassword.getText().toString(),
                    tvVerify.getText().toString(), code_connect_id, "0"), new BaseRequestListener<RegisterResponse>() {
                @Override
                public void onSuccess(RegisterResponse resp) {
                    showTipsInBackground("注册成功");
                    // Writes the same preference entries a login does, with the password kept as
                    // its md5.
                    myPref.edit()
                            .accountName()
                            .put(tvMobile.getText().toString())
                            .password()
                            .put(Tool.getMd5(tvPassword.getText().toString()))
                            .userType()
                            .put(0)
                            .userId()
                            .put(resp.getUser().getId())
                            .connectId()
                            .put(resp.connect_id)
                            .apply();

                    // Here the id comes from the returned user object, where a login reads
                    // resp.uid.
                    addAlias(resp.getUser().getId(), "MENGMA_AND_DRIVER");
                    postReq(new MemberService.getIMToken(), new BaseRequestListener<TokenResponse>() {
                        @Override
                        public void onSuccess(TokenResponse tokenResp) {
                            myPref.edit()
                                    .imToken()
                                    .put(tokenResp.data.token)
                                    .apply();

                            // The listener's onSubmitSucc is empty, so nothing here reacts when
                            // the detail form is submitted.
                            RouteTo.driverDetail(RegisterDriverFragment.this, new DriverDetailedFragment.onBackListener() {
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
        if (tvMobile.getText().toString().isEmpty()) {
            tvMobile.setError("请输入手机号");
            return;
        }
        // Registration asks for its code with sendMobileVerify, whereas the password reset uses
        // sendVerCode.
        postReq(new MemberService.sendMobileVerify(tvMobile.getText().toString()), new BaseRequestListener<MobileVerifyResponse>() {
            @Override
            public void onSuccess(MobileVerifyResponse resp) {
                code_connect_id = resp.connect_id;
                showTipsInBackground("验证码已发送");
                // Starts only after the server accepted the send, so a failed request leaves the
                // button enabled.
                startCountDown();
            }
        });
    }

    private void startCountDown() {
        btnVerify.setEnabled(false);
        // A one-minute lock with one-second ticks. The argument l is milliseconds left, so 30 500
        // ms shows 30.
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
        // timer is null when no code was ever sent.
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
