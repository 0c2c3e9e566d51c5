/*
 * Shows a list of key/value items in a grid dialog built through Builder, and lets the user pick
 * one or several of them by flipping each item's isSelected flag. The builder's list is kept by
 * reference, and the flags on its items are changed in place. The listener receives that same list
 * on confirm. A copy of every item is made at construction, and on cancel the list's contents are
 * replaced by those copies before onCancel is called. In single-select mode the bottom buttons are
 * hidden and every tap reports onConfirm at once.
 */
package com.oblafen.mengma.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog extends Dialog {
    private List<SimpleKeyValue> mDataList;
    /**
     * Snapshot of mDataList taken in the constructor. Only the two cancel paths below read it.
     */
    private List<SimpleKeyValue> mBkList;
    private MyListViewAdapter<SimpleKeyValue, SimpleStringView> mListAdapter;
    private OnDialogListener mlistener;
    private String mTitle;
    private boolean isSingleSel;
    private Button confirmButton;
    private Button cancelButton;
    private TextView tvTitle;
    private GridView gvSelecter;
    private LinearLayout llBottom;

    private MultiSelectDialog(Context context) {
        super(context);
    }

    private MultiSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    private MultiSelectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The data list must be set on the builder before create(), because the backup copy is taken
     * here. The backup holds copies of the items, so restoring it brings back list order,
     * membership and each item's isSelected flag.
     */
    private MultiSelectDialog(Builder builder) {
        super(builder.context);
        this.mlistener = builder.mlistener;
        this.mDataList = builder.mDataList;
        this.mBkList = new ArrayList<>();
        for (SimpleKeyValue it : mDataList) {
            SimpleKeyValue bk = new SimpleKeyValue(it.key, it.value);
            bk.isSelected = it.isSelected;
            this.mBkList.add(bk);
        }
        this.mTitle = builder.mTitle;
        this.isSingleSel = builder.isSingleSel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multi_select_dialog);

        confirmButton = (Button) findViewById(R.id.dialog_confirm);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gvSelecter = (GridView) findViewById(R.id.gvSelecter);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);

        if (Tool.isEffective(mTitle)) {
            tvTitle.setText(mTitle);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // Each grid cell is a SimpleStringView_, which colours its text by the item's isSelected
        // flag, so notifyDataSetChanged after a tap is enough to redraw the selection.
        mListAdapter = new MyListViewAdapter<SimpleKeyValue, SimpleStringView>(getContext()) {
            @Override
            protected SimpleStringView build(Context context) {
                return SimpleStringView_.build(context);
            }
        };

        gvSelecter.setAdapter(mListAdapter);
        if (mDataList != null) {
            mListAdapter.addAll(mDataList);
        }

        gvSelecter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleKeyValue item = (SimpleKeyValue) parent.getItemAtPosition(position);
                // Single select clears every flag, then sets only the tapped item, so the tapped
                // item ends up as the only selected one.
                if (isSingleSel) {
                    for (SimpleKeyValue it : mDataList) {
                        it.isSelected = false;
                    }
                    item.isSelected = true;
                } else {
                    // The item with key "0" and value "全部" excludes all the others. Tapping it
                    // clears every flag, and the toggle below then sets it, so it ends up selected
                    // alone and a second tap can't deselect it. Tapping any other item first
                    // clears that special item, then toggles the tapped one. Example: with A and B
                    // selected, tapping it leaves only it selected; tapping A next leaves only A
                    // selected.
                    if (item.key.equals("0") && item.value.equals("全部")) {
                        for (SimpleKeyValue it : mDataList) {
                            it.isSelected = false;
                        }
                    } else {
                        for (SimpleKeyValue it : mDataList) {
                            if (it.key.equals("0") && it.value.equals("全部")) {
                                it.isSelected = false;
                            }
                        }
                    }
                    item.isSelected = !item.isSelected;
                }
                mListAdapter.notifyDataSetChanged();
                // In single-select mode the choice is reported on every tap, since there are no
                // buttons to confirm with.
                if (isSingleSel && mlistener != null) {
                    mlistener.onConfirm(MultiSelectDialog.this, mDataList);
                }
            }
        });

        // The bottom bar holds both buttons, so their click listeners are wired only in
        // multi-select mode.
        if (isSingleSel) {
            llBottom.setVisibility(View.GONE);
        } else {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mlistener != null) {
                        mlistener.onConfirm(MultiSelectDialog.this, mDataList);
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mlistener != null) {
                        // The list is restored only when a listener is set. With no listener, the
                        // flags changed so far stay on the list.
                        mDataList.clear();
                        mDataList.addAll(mBkList);
                        mlistener.onCancel(MultiSelectDialog.this);
                    }
                }
            });
        }

        // Covers cancelling the dialog itself, for example with the back key, which doesn't go
        // through the cancel button. It restores the list the same way.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mlistener != null) {
                    mDataList.clear();
                    mDataList.addAll(mBkList);
                    mlistener.onCancel(MultiSelectDialog.this);
                }
            }
        });
    }

    /**
     * Collects the settings. setmDataList must be given a non-null list before create(); the title
     * defaults to empty and the selection mode to multi.
     */
    public static class Builder {
        private Context context;
        private OnDialogListener mlistener;
        private List<SimpleKeyValue> mDataList;
        private String mTitle = "";
        private boolean isSingleSel = false;

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context may not be null");
            }
            this.context = context;
        }

        public Builder setMlistener(OnDialogListener mlistener) {
            this.mlistener = mlistener;
            return this;
        }

        public Builder setmDataList(List<SimpleKeyValue> mDataList) {
            this.mDataList = mDataList;
            return this;
        }

        public Builder setmTitle(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        public Builder setIsSingleSel(boolean isSingleSel) {
            this.isSingleSel = isSingleSel;
            return this;
        }

        /**
         * Each call builds a new dialog, which takes a fresh copy of the list's current flags as
         * its cancel snapshot.
         */
        public MultiSelectDialog create() {
            return new MultiSelectDialog(this);
        }
    }

    public interface OnDialogListener {
        /**
         * dataList is the builder's list itself, holding the current isSelected flags, and callers
         * read the selection from it.
         */
        void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> dataList);

        void onCancel(MultiSelectDialog dialog);
    }
}
