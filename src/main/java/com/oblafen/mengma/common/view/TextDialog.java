/*
 * A single-line text-entry dialog, configured through its Builder, which copies the listener,
 * maximum length, hint and input type into the dialog. onCreate inflates the layout, wires both
 * buttons and the system cancel to the OnDialogListener, applies the stored settings to the field,
 * then focuses it and opens the soft keyboard when the context is an Activity. Neither button
 * dismisses the dialog by itself; the listener gets the dialog and decides. setText and
 * setHintText touch the field directly, so they work only after onCreate has run.
 */
package com.oblafen.mengma.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.oblafen.mengma.R;
import com.oblafen.mengma.utils.Tool;
import com.rengwuxian.materialedittext.MaterialEditText;

public class TextDialog extends Dialog {
    private OnDialogListener mlistener;
    private Button confirmButton;
    private Button cancelButton;
    private MaterialEditText fetName;
    /**
     * Zero or a negative value means no length filter is installed in onCreate.
     */
    private int mMaxLength;
    private String strHint;
    /**
     * Android InputType flags applied to the field; the Builder defaults this to TYPE_CLASS_TEXT.
     */
    private int INPUT_TYPE;


    private TextDialog(Context context) {
        super(context);
    }

    private TextDialog(Context context, int theme) {
        super(context, theme);
    }

    protected TextDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only the listener, max length, hint and input type are copied from the builder.
     */
    private TextDialog(Builder builder) {
        super(builder.context);
        this.mlistener = builder.mlistener;
        this.mMaxLength = builder.mMaxLength;
        this.strHint = builder.strHint;
        this.INPUT_TYPE = builder.INPUT_TYPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.name_dialog);
        confirmButton = (Button)findViewById(R.id.dialog_confirm);
        cancelButton = (Button)findViewById(R.id.dialog_cancel);
        fetName = (MaterialEditText)findViewById(R.id.fetName);

        // Confirm hands over the field's text as it is at the moment of the click, e.g. "abc" if
        // that was typed.
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlistener!=null){
                    mlistener.onConfirm(TextDialog.this,fetName.getText().toString());
                }
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlistener!=null){
                    mlistener.onCancel(TextDialog.this);
                }
            }
        });

        // Back-key or outside-touch cancellation is routed to the same onCancel as the cancel
        // button, so the listener sees one cancel path.
        this.setOnCancelListener(new OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                if(mlistener!=null){
                    mlistener.onCancel(TextDialog.this);
                }
            }
        });

        if(mMaxLength > 0){
            // setFilters replaces any filters already on the field, so this LengthFilter becomes
            // the only one.
            fetName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }

        if(strHint!=null){
            fetName.setHint(strHint);
            fetName.setFloatingLabelText(strHint);
        }

        fetName.setInputType(INPUT_TYPE);
        fetName.requestFocus();

        // Tool.showSoftInput takes an Activity, so a non-Activity context just leaves the field
        // focused without opening the keyboard.
        if (getContext() instanceof Activity) {
            Tool.showSoftInput((Activity) getContext(), fetName);
        }

    }


    public void setListener(OnDialogListener listener) {
        this.mlistener = listener;
    }

    /**
     * Before onCreate this only stores the value for onCreate to apply, where it is skipped unless
     * above zero; after onCreate the filter is set at once without that check, so 0 here gives a
     * limit of zero characters.
     */
    public void setMaxLength(int length){
        mMaxLength = length;
        if(fetName!=null){
            fetName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }
    }


    public void setText(String str){
        fetName.setText(str);
    }

    /**
     * The hint is stored as well as shown, and fetName must already exist, so call this after the
     * dialog has been created.
     */
    public void setHintText(String hint){
        this.strHint = hint;
        fetName.setHint(hint);
        fetName.setFloatingLabelText(hint);
    }


    public static class Builder {
        private Context context;
        private int mMaxLength;
        private String strHint;
        private OnDialogListener mlistener;
        private boolean cancelable;
        private OnCancelListener cancelListener;
        private int INPUT_TYPE = InputType.TYPE_CLASS_TEXT;



        public Builder(Context context) {
            // Fails fast here rather than later inside the Dialog constructor.
            if (context == null)
                throw new NullPointerException("Context may not be null");
            this.context = context;
        }

        public Builder setMlistener(OnDialogListener mlistener) {
            this.mlistener = mlistener;
            return this;
        }

        public Builder setmMaxLength(int mMaxLength) {
            this.mMaxLength = mMaxLength;
            return this;
        }

        public Builder setStrHint(String strHint) {
            this.strHint = strHint;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setINPUT_TYPE(int INPUT_TYPE) {
            this.INPUT_TYPE = INPUT_TYPE;
            return this;
        }

        public TextDialog create() {
            return new TextDialog(this);
        }
    }


    /**
     * onConfirm's name is the field text at click time; onCancel is called for both the cancel
     * button and a system cancel.
     */
    public interface OnDialogListener{
        void onConfirm(TextDialog dialog, String name);
        void onCancel(TextDialog dialog);
    }
}
