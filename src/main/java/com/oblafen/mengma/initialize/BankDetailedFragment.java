/*
 * Lets the user fill in or edit bank card details (bank, holder name, card number, opening branch)
 * and hands the result back to whoever opened it. The caller must pass a BankInfo through
 * setmBankInfo before the views load, because init fetches the stored config and then loadData
 * reads that object's fields into the rows. Each row opens a dialog that writes the entered value
 * into its KeyValueLayout, and the bank row's choices come from the fetched config. On submit the
 * row values are copied back into the same BankInfo, the onBackListener is notified, and the
 * screen closes.
 */
package com.oblafen.mengma.initialize;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.SimpleStringView;
import com.oblafen.mengma.common.view.SimpleStringView_;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.driver.models.BankInfo;
import com.oblafen.mengma.service.models.ConfigResponse;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.utils.Tool;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_bank_info_frag)
public class BankDetailedFragment extends FragmentBase {
    @FragmentArg
    String fromFrag;
    @ViewById
    KeyValueLayout kvlBankId, kvlName, kvlBank, kvlBankDeposit;
    @ViewById
    View llLoading;

    /**
     * 银行列表所需
     */
    private MyListViewAdapter<SimpleKeyValue, SimpleStringView> mListAdapter;
    /**
     * Supplied by the caller and mutated in place by goBind, so the caller's own reference sees
     * the new values.
     */
    private BankInfo mBankInfo;
    /**
     * Stays null until getDbConfig succeeds, and chooseBank does nothing while it is null.
     */
    private ConfigResponse mConfig;
    private onBackListener mListener;

    @AfterViews
    void init() {
        kvlBank.setValueHintText("选择银行");
        kvlName.setValueHintText("输入持卡人姓名");
        kvlBankId.setValueHintText("输入银行卡号");
        kvlBankDeposit.setValueHintText("输入开户行,如xx支行");

        // Builds list rows for the bank picker, left-aligned and vertically centred.
        mListAdapter = new MyListViewAdapter<SimpleKeyValue, SimpleStringView>(getActivity()) {
            @Override
            protected SimpleStringView build(Context context) {
                SimpleStringView view = SimpleStringView_.build(context);
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                return view;
            }
        };

        /**
         * 首先获取数据库已有配置信息
         */
        postReq(new ConfigService.getDbConfig(), new BaseRequestListener<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse resp) {
                mConfig = resp;
                // Filling the rows waits for the config response, so mBankInfo is read only after
                // that and must already be set by then.
                loadData();
            }
        }, false);

    }

    public void setmBankInfo(BankInfo data) {
        mBankInfo = data;
    }

    public void setmListener(onBackListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected String getActionTitle() {
        return "绑定银行";
    }


    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData() {
        // Only non-empty fields overwrite a row, so blank fields leave the hint showing. The bank
        // row takes its id and name together as one SimpleKeyValue.
        if (Tool.isEffective(mBankInfo.cardBank))
            kvlBank.setmKValue(new SimpleKeyValue(mBankInfo.cardBankId, mBankInfo.cardBank));
        if (Tool.isEffective(mBankInfo.cardOwner))
            kvlName.setValueText(mBankInfo.cardOwner);
        if (Tool.isEffective(mBankInfo.cardNumber))
            kvlBankId.setValueText(mBankInfo.cardNumber);
        if (Tool.isEffective(mBankInfo.cardOwner))
            kvlName.setValueText(mBankInfo.cardOwner);
        if (Tool.isEffective(mBankInfo.cardOpenBank))
            kvlBankDeposit.setValueText(mBankInfo.cardOpenBank);
    }


    @Click(R.id.kvl_name)
    void enterName() {
        final TextDialog td = new TextDialog.Builder(getActivity()).setMlistener(new TextDialog.OnDialogListener() {
            @Override
            public void onConfirm(TextDialog dialog, String text) {
                // \s* matches any run of whitespace, so replaceAll drops every space, tab and line
                // break; for example " Li  Ming " becomes "LiMing".
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                String dest = p.matcher(text).replaceAll("");
                // A name that is empty after stripping keeps the previous value instead of
                // clearing the row.
                if (!dest.isEmpty()) {
                    kvlName.setValueText(dest);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel(TextDialog dialog) {
                dialog.dismiss();
            }
        }).setStrHint("输入持卡人姓名").create();
        td.show();
        // The current name is put into the dialog after show().
        if (!"输入持卡人姓名".equals(kvlName.getValueTextView().getText()))
            td.setText(kvlName.getValueTextView().getText().toString());
    }

    @Click(R.id.kvl_bank_deposit)
    void enterDeposit() {
        final TextDialog td = new TextDialog.Builder(getActivity()).setMlistener(new TextDialog.OnDialogListener() {
            @Override
            public void onConfirm(TextDialog dialog, String text) {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                String dest = p.matcher(text).replaceAll("");
                // Unlike the name dialog, an empty result is written, which clears the branch row.
                kvlBankDeposit.setValueText(dest);
                dialog.dismiss();
            }

            @Override
            public void onCancel(TextDialog dialog) {
                dialog.dismiss();
            }
        }).setStrHint("输入开户行,如xx支行").create();
        td.show();
        // Prefills the dialog with the current row text so the user edits rather than retypes it.
        td.setText(kvlBankDeposit.getValueTextView().getText().toString());
    }

    @Click(R.id.kvl_bank_id)
    void enterBankId() {
        final TextDialog td = new TextDialog.Builder(getActivity()).setMlistener(new TextDialog.OnDialogListener() {
            @Override
            public void onConfirm(TextDialog dialog, String text) {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                String dest = p.matcher(text).replaceAll("");
                // Spaces typed to group digits are removed, so "6222 0000 1111" is stored as
                // "622200001111".
                kvlBankId.setValueText(dest);
                dialog.dismiss();
            }

            @Override
            public void onCancel(TextDialog dialog) {
                dialog.dismiss();
            }
        }).setStrHint("输入银行卡号").create();
        td.show();
        td.setText(kvlBankId.getValueTextView().getText().toString());
    }

    @Click(R.id.kvl_bank)
    void chooseBank() {
        if (mConfig != null) {
            // Clearing before addAll keeps repeated taps from showing the banks more than once.
            mListAdapter.clear();
            mListAdapter.addAll(mConfig.data.bank_list);
            // 10dp turned into pixels for the dialog's right and bottom padding.
            int paddingNum = Tool.dip2px(getActivity(), 10);
            DialogPlus dialog = DialogPlus.newDialog(getActivity())
                    .setAdapter(mListAdapter)
                    .setContentHolder(new ListHolder())
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            // The picked bank is wrapped in a one-item list because setmKValue is
                            // called here with a list, and goBind later reads its key through
                            // getKeyList.
                            if (item instanceof SimpleKeyValue) {
                                List<SimpleKeyValue> list = new ArrayList<>();
                                list.add((SimpleKeyValue) item);
                                kvlBank.setmKValue(list);
                                dialog.dismiss();
                            }
                        }
                    })
                    .setPadding(0, 0, paddingNum, paddingNum)
                    .setHeader(R.layout.dialog_plus_header)
                    .setExpanded(true)
                    .create();
            dialog.show();
        }

    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    @Click(R.id.tv_submit)
    void goBind() {
        // All four row values must pass Tool.isEffective, otherwise nothing is saved and a tip
        // asks for the rest.
        if (Tool.isEffective(kvlBank.getValueText(), kvlBankDeposit.getValueText(), kvlBankId.getValueText(), kvlName.getValueText())) {
            mBankInfo.cardBank = kvlBank.getValueText();
            // The bank id comes from the key list stored when a bank was picked or loaded.
            mBankInfo.cardBankId = kvlBank.getKeyList();
            mBankInfo.cardNumber = kvlBankId.getValueText();
            mBankInfo.cardOpenBank = kvlBankDeposit.getValueText();
            mBankInfo.cardOwner = kvlName.getValueText();
            // The listener is optional; without it the edits stay only in the shared mBankInfo
            // object.
            if (mListener != null)
                mListener.onBind(mBankInfo);
            getActivity().onBackPressed();
        } else showTipsInBackground("请填写剩余资料");
    }

    @Click(R.id.quickreturn)
    void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Callback through which the opener receives the filled-in BankInfo right before the screen
     * closes.
     */
    public interface onBackListener {
        void onBind(BankInfo bindInfo);
    }

}
