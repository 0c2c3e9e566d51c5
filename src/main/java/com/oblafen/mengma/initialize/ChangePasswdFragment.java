/*
 * Changes the signed-in member's password from a form with the old password and the new one typed
 * twice. checkValidate checks the three fields first, and only if all pass is a changePasswd
 * request posted with all three values. On success the MD5 of the new password replaces the stored
 * one in myPref, and the screen closes.
 */
package com.oblafen.mengma.initialize;

import android.view.View;
import android.widget.Button;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.Tool;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.change_passwd_frag)
public class ChangePasswdFragment extends FragmentBase {
    @ViewById
    MaterialEditText tvPassword, tvNewPassword, tvNewPassword2;
    @ViewById
    Button btnChange;
    @ViewById
    View llLoading;

    @AfterViews
    void init() {
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    @Override
    protected boolean isShowAction() {
        return false;
    }

    /**
     * 验证输入密码是否符合要求
     */
    private boolean checkValidate() {
        // Every check runs even after one fails, so each bad field gets its own error at once.
        boolean isValidate = true;

        // The old password only has to be non-empty; its correctness is left to the server.
        if (tvPassword.getText().toString().isEmpty()) {
            isValidate = false;
            tvPassword.setError("请输入原密码");
        }

        // \S{8,} needs eight or more non-whitespace characters, so "abc12345" passes and "abc1234"
        // fails.
        RegexpValidator regValidator = new RegexpValidator("密码至少8位", "\\S{8,}");
        if (!tvNewPassword.validateWith(regValidator)) {
            isValidate = false;
        }

        regValidator = new RegexpValidator("密码至少8位", "\\S{8,}");
        if (!tvNewPassword2.validateWith(regValidator)) {
            isValidate = false;
        }

        // Checked apart from the length rules, so a mismatch is reported even when both entries
        // are long enough.
        if (!tvNewPassword.getText().toString().equals(tvNewPassword2.getText().toString())) {
            isValidate = false;
            tvNewPassword2.setError("两次输入密码必须一致");
        }
        return isValidate;
    }

    @Click(R.id.btn_change)
    void changePasswd() {
        if (checkValidate())
            postReq(new MemberService.changePasswd(tvPassword.getText().toString(),
                    tvNewPassword.getText().toString(),
                    tvNewPassword2.getText().toString()), new BaseRequestListener<GeneralResponse>() {
                @Override
                public void onSuccess(GeneralResponse resp) {
                    showTipsInBackground("修改成功");
                    // The saved hash must follow the new password; the form's text is read again
                    // here, after the request has succeeded.
                    myPref.edit().password().put(Tool.getMd5(tvNewPassword.getText().toString())).apply();
                    getActivity().onBackPressed();
                }
            });
    }

}
