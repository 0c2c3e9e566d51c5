/*
 * Lets the user split one shipment's total weight (GoodsInfo) into batches, each with a weight, a
 * start time and an expiry time, and then submits them. init binds an adapter whose row views
 * report slider drags, date taps, deletions and typed weights back here. Each of these edits
 * mInfo.batchList in place and calls hasSurplus, which recomputes the shared surplusWeight and its
 * label. addGoods checks surplusWeight and every batch, then either posts an update directly in
 * UPDATE mode or shows HostShipmentDialog for confirmation before posting new goods. setmInfo must
 * be called before the views are bound, since init dereferences mInfo.
 */
package com.oblafen.mengma.host;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.host.view.HostBatchItemView;
import com.oblafen.mengma.host.view.HostBatchItemView_;
import com.oblafen.mengma.service.models.AddGoodResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.utils.Tool;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.host_batch_list_frag)
public class HostShipmentBatchListFragment extends FragmentBase {
    /**
     * Mode chosen by the caller: UPDATE ignores date taps, refuses deletion, disables row sliding
     * and hides the add button when batches already exist; ADD allows all of these.
     */
    public enum TYPE {
        ADD,
        UPDATE
    }
    /**
     * Filled from fragment arguments by AndroidAnnotations; stays ADD when no argument is given.
     */
    @FragmentArg
    TYPE mType = TYPE.ADD;

    private GoodsInfo mInfo;
    /**
     * Id of the first existing batch in UPDATE mode; addBatch passes it into each batch it creates
     * in that mode.
     */
    private String batchId;

    @AfterViews
    void init() {
        // With an empty batch list in UPDATE mode, batchId stays unset and the add button stays
        // visible.
        if(mType == TYPE.UPDATE){
            btnSubmit.setText("确认修改");
            if(mInfo != null && Tool.isEffective(mInfo.batchList)){
                batchId = mInfo.batchList.get(0).batch_id;
                btnAdd.setVisibility(View.GONE);
            }
        }

        // Each row view built here wires its own listeners back to this fragment, and the
        // callbacks write through mView.getmItem(), the item currently bound to that row.
        myListViewAdapter = new MyListViewAdapter<GoodsInfo.Batch, HostBatchItemView>(getActivity()) {
            @Override
            protected HostBatchItemView build(Context context) {
                final HostBatchItemView mView = HostBatchItemView_.build(context);
                if(mType == TYPE.UPDATE){
                    mView.setShowSlide(false);
                }
                mView.setUnits(mInfo.goods_unit_name);
                mView.setmSeekListener(new SeekBar.OnSeekBarChangeListener() {
                    // Snapshot taken when a drag begins: the row's weight and the fragment's
                    // surplus at that moment; their sum is the most this row can reach during the
                    // drag.
                    int originalProgress = 0;
                    int maxProgress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The weight is applied first and then checked. Example: total 100, other
                        // rows 60, this row 10 at touch start gives surplus 30 and a cap of 40;
                        // dragging to 50 leaves surplus -10, so hasSurplus returns false and both
                        // the weight and the bar snap back to 40.
                        mView.getmItem().goods_weight = progress;
                        if (!hasSurplus()) {
                            mView.getmItem().goods_weight = originalProgress + maxProgress;
                            seekBar.setProgress(originalProgress + maxProgress);
                        }
                        // Shows this row's weight over the shipment total, e.g. 40/100 followed by
                        // the unit name.
                        mView.getKvlNum().setValueText(mView.getmItem().goods_weight + "/" + mInfo.goods_weight + mInfo.goods_unit_name);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        originalProgress = seekBar.getProgress();
                        // The cast truncates a fractional surplus, so a surplus of 12.5 lets the
                        // slider go only 12 further.
                        maxProgress = (int) HostShipmentBatchListFragment.this.surplusWeight;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                mView.setmListener(new HostBatchItemView.onButtonClick() {
                    @Override
                    public void onItemClick(GoodsInfo.Batch item) {

                    }

                    @Override
                    public void onDataClick(final GoodsInfo.Batch item) {
                        // Start time is editable only in ADD mode. A date picker opens first and,
                        // once a date is chosen, a time picker; the start_date string is rebuilt
                        // only after both have been set.
                        if(mType != TYPE.UPDATE){
                            DatePickerDialog dialog = new DatePickerDialog(HostShipmentBatchListFragment.this.getActivity(),
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            // Acts only while the picker is still on screen, so a
                                            // date callback arriving when the dialog is no longer
                                            // shown is ignored.
                                            if (view.isShown()) {
                                                mView.getmItem().startDate.set(Calendar.YEAR, year);
                                                mView.getmItem().startDate.set(Calendar.MONTH, monthOfYear);
                                                mView.getmItem().startDate.set(Calendar.DATE, dayOfMonth);
                                                TimePickerDialog dialogTime = new TimePickerDialog(HostShipmentBatchListFragment.this.getActivity(),
                                                        new TimePickerDialog.OnTimeSetListener() {
                                                            @Override
                                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                                if (view.isShown()) {
                                                                    mView.getmItem().startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                                    mView.getmItem().startDate.set(Calendar.MINUTE, minute);
                                                                    // Keeps the text field in step with the Calendar;
                                                                    // addGoods validates the start_date and expired_date
                                                                    // strings, not the Calendars.
                                                                    mView.getmItem().start_date = mView.getmItem().getStartDateStr();
                                                                    notifyDataSetChanged();
                                                                }
                                                            }
                                                        }, item.startDate.get(Calendar.HOUR_OF_DAY), item.startDate.get(Calendar.MINUTE), true);
                                                dialogTime.show();
                                            }
                                        }
                                    }, item.startDate.get(Calendar.YEAR), item.startDate.get(Calendar.MONTH), item.startDate.get(Calendar.DATE));
                            // Days before today cannot be picked.
                            dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                            dialog.show();
                        }
                    }

                    @Override
                    public void onDeadlineDataClick(final GoodsInfo.Batch item) {
                        if(mType != TYPE.UPDATE){
                            DatePickerDialog dialog = new DatePickerDialog(HostShipmentBatchListFragment.this.getActivity(),
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            if (view.isShown()) {
                                                mView.getmItem().expiredDate.set(Calendar.YEAR, year);
                                                mView.getmItem().expiredDate.set(Calendar.MONTH, monthOfYear);
                                                mView.getmItem().expiredDate.set(Calendar.DATE, dayOfMonth);
                                                TimePickerDialog dialogTime = new TimePickerDialog(HostShipmentBatchListFragment.this.getActivity(),
                                                        new TimePickerDialog.OnTimeSetListener() {
                                                            @Override
                                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                                if (view.isShown()) {
                                                                    mView.getmItem().expiredDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                                    mView.getmItem().expiredDate.set(Calendar.MINUTE, minute);
                                                                    mView.getmItem().expired_date = mView.getmItem().getExpiredDateStr();
                                                                    notifyDataSetChanged();
                                                                }
                                                            }
                                                        }, item.expiredDate.get(Calendar.HOUR_OF_DAY), item.expiredDate.get(Calendar.MINUTE), true);
                                                dialogTime.show();
                                            }
                                        }
                                    }, item.expiredDate.get(Calendar.YEAR), item.expiredDate.get(Calendar.MONTH), item.expiredDate.get(Calendar.DATE));
                            // The expiry window runs from now to the end of the start day: the
                            // maximum is the start date with its time moved to 23:59:59, so expiry
                            // can fall no later than the start day.
                            Calendar maxCal = GregorianCalendar.getInstance();
                            maxCal.setTimeInMillis(item.startDate.getTimeInMillis());
                            maxCal.set(Calendar.HOUR_OF_DAY,23);
                            maxCal.set(Calendar.MINUTE,59);
                            maxCal.set(Calendar.SECOND,59);
                            dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                            dialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
                            dialog.show();
                        }
                    }

                    @Override
                    public void onTrashClick(final GoodsInfo.Batch item) {
                        // UPDATE mode refuses deletion with a tip; ADD mode removes the batch only
                        // after the user confirms.
                        if(mType == TYPE.UPDATE){
                            showTipsInBackground("只支持批次数量修改");
                        } else{
                            showAlertDialogInBackground("确认删除该批次", "确认", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The surplus is recomputed before the refresh so the freed
                                    // weight shows as remaining.
                                    mInfo.batchList.remove(item);
                                    hasSurplus();
                                    myListViewAdapter.updateList(mInfo.batchList);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 不做处理
                                }
                            }
                            );
                        }
                    }

                    @Override
                    public void onNumClick(final GoodsInfo.Batch item) {
                        TextDialog td = new TextDialog.Builder(getActivity())
                                .setMlistener(new TextDialog.OnDialogListener() {
                                    // Weight before this edit, restored if the new value
                                    // over-allocates.
                                    double oldNum;

                                    @Override
                                    public void onConfirm(TextDialog dialog, String text) {
                                        // Strips whitespace from the input. An empty or unparsable
                                        // result parses to the default 0 and is rejected along
                                        // with a literal zero.
                                        String regEx = "\\s*|\t|\r|\n";
                                        Pattern p = Pattern.compile(regEx);
                                        String dest = p.matcher(text).replaceAll("");
                                        if (Tool.parseDouble(dest, 0) == 0) {
                                            showTipsInBackground("输入批次数量无效");
                                        } else {
                                            // The new weight goes into the item before
                                            // checkSurplus because checkSurplus sums the list
                                            // itself. On failure the old value is put back and the
                                            // dialog stays open. Example: total 100, other batches
                                            // 70: entering 40 makes 110 and is rejected, while 30
                                            // is accepted and leaves surplus 0.
                                            oldNum = item.goods_weight;
                                            item.goods_weight = Tool.parseDouble(dest, 0);
                                            if (checkSurplus()) {
                                                hasSurplus();
                                                myListViewAdapter.updateList(mInfo.batchList);
                                                dialog.dismiss();
                                            } else {
                                                item.goods_weight = oldNum;
                                                showTipsInBackground("输入批次过大");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel(TextDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setStrHint("输入批次数量")
                                .setINPUT_TYPE(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                .create();
                        td.show();
                        // The input box starts out holding the row's current weight.
                        td.setText(item.goods_weight + "");
                    }
                });
                return mView;
            }
        };

        // The list is bound before the labels are filled, so mInfo and its batchList must already
        // be set here.
        lvList.setAdapter(myListViewAdapter);
        myListViewAdapter.updateList(mInfo.batchList);

        if (mInfo != null) {
            // Surplus starts at the full total; hasSurplus then subtracts what the existing
            // batches already hold.
            surplusWeight = mInfo.goods_weight;
            kvlWeight.setValueText(mInfo.goods_weight + " " + mInfo.goods_unit_name);
            kvlSurplusWeight.setValueText(surplusWeight + " " + mInfo.goods_unit_name);
            hasSurplus();
        }
        lvList.setEmptyView(llEmpty);

    }
    /**
     * Carries needReload, which becomes true only after a successful update in addGoods.
     */
    @Override
    public Bundle dyingMessage(){
        Bundle bd = new Bundle();
        bd.putBoolean("needReload",needReload);
        return bd;
    }
    public void setmInfo(GoodsInfo mInfo) {
        this.mInfo = mInfo;
    }

    /**
     * Returns true when the batch weights sum to no more than the total: with total 100, batches
     * 60 and 40 pass, 60 and 50 fail. Unlike hasSurplus it changes no field and no label.
     */
    public boolean checkSurplus() {
        double allocated = 0f;
        for (GoodsInfo.Batch it : mInfo.batchList) {
            allocated += it.goods_weight;
        }
        if (Tool.sub(mInfo.goods_weight, allocated) < 0)
            return false;
        else
            return true;
    }

    /**
     * Weight not yet assigned to any batch; written only by init and hasSurplus, read by the
     * slider listener and addGoods, and never left negative.
     */
    private double surplusWeight;

    /**
     * Recomputes surplusWeight from the batch list. The label is written before clamping, so an
     * over-allocation is shown as a negative value while surplusWeight itself is set to 0 and
     * false is returned.
     */
    public boolean hasSurplus() {
        double allocated = 0f;
        for (GoodsInfo.Batch it : mInfo.batchList) {
            allocated += it.goods_weight;
        }
        surplusWeight = Tool.sub(mInfo.goods_weight, allocated);
        kvlSurplusWeight.setValueText(surplusWeight + " " + mInfo.goods_unit_name);

        if (surplusWeight < 0) {
            surplusWeight = 0f;
            return false;
        }
        else
            return true;
    }

    /**
     * Run on the UI thread by AndroidAnnotations. Zeroes every batch weight and sets each limit to
     * the full total; surplusWeight is not recomputed.
     */
    @UiThread
    void clearProgress(){
        if(Tool.isEffective(mInfo.batchList)){
            for (GoodsInfo.Batch it : mInfo.batchList) {
                it.goods_weight = 0;
                it.goods_weight_limit = mInfo.goods_weight;
            }
        }
        myListViewAdapter.updateList(mInfo.batchList);
    }

    @Click(R.id.btnAdd)
    void addBatch() {
        // New batches in UPDATE mode carry batchId. Each new batch receives the last batch's start
        // date through setInitDate, or its no-argument default when the list is empty. Surplus is
        // not recomputed here.
        GoodsInfo.Batch batch;
        if(mType == TYPE.UPDATE){
            batch = new GoodsInfo.Batch(mInfo.goods_weight,mInfo.goods_unit_name, batchId);
        }else {
            batch = new GoodsInfo.Batch(mInfo.goods_weight,mInfo.goods_unit_name);
        }
        if(Tool.isEffective(mInfo.batchList)){
            batch.setInitDate(mInfo.batchList.get(mInfo.batchList.size() - 1).startDate);
        } else {
            batch.setInitDate();
        }
        mInfo.batchList.add(batch);
        myListViewAdapter.updateList(mInfo.batchList);
    }

    @Click(R.id.btnSubmit)
    void addGoods() {
        // 自检东西
        if (mInfo.batchList.size() == 0) {
            showTipsInBackground("请添加批次");
        } else if (surplusWeight > 0) {
            showTipsInBackground("还有剩余货物，请继续分配");
        } else {
            // batchNo counts from 1 so the tips name batches as the user sees them. The loop stops
            // at the first batch with no weight or with a missing start or expiry string.
            int batchNo = 1;

            for (GoodsInfo.Batch item : mInfo.batchList) {
                if (item.goods_weight == 0) {
                    showTipsInBackground("批次" + batchNo + "没有分配到货物，请重新分配");
                    return;
                }else if(!Tool.isEffective(item.start_date,item.expired_date)){
                    showTipsInBackground("批次" + batchNo + "没有填写时间，请继续填写");
                    return;
                }
                batchNo++;
            }
            // UPDATE posts straight away without the summary dialog; needReload is set on success
            // before going back, so dyingMessage reports it.
            if(TYPE.UPDATE == mType){
                postReq(new TransportService.updateGoods(mInfo),
                        new BaseRequestListener<GeneralResponse>() {

                            @Override
                            public void onSuccess(GeneralResponse resp) {
                                showTipsInBackground("修改成功");
                                needReload = true;
                                getActivity().onBackPressed();
                            }
                        });
                return;
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Dialog width is 95% of the screen width, truncated: 1080 px gives 1026.
            int width = (int) (displaymetrics.widthPixels * 0.95);
            HostShipmentDialog dialog = new HostShipmentDialog(getActivity(), mInfo, width);
            dialog.setmListener(new HostShipmentDialog.onCLickListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog d) {
                    // The dialog is dismissed right after the request is posted, without waiting
                    // for the reply; only a successful response moves on to the confirmation
                    // screen with the server's result.
                    postReq(new TransportService.addGoods(mInfo),
                            new BaseRequestListener<AddGoodResponse>() {

                                @Override
                                public void onSuccess(AddGoodResponse resp) {
                                    RouteTo.hostShipmentConfirm(HostShipmentBatchListFragment.this, resp);
                                }
                            });
                    d.dismiss();
                }
            });
            dialog.show();


        }
    }

    private MyListViewAdapter<GoodsInfo.Batch, HostBatchItemView> myListViewAdapter;

    @ViewById
    Button btnAdd;
    @ViewById
    Button btnSubmit;
    @ViewById
    View llEmpty;
    @ViewById
    View llLoading;
    @ViewById
    KeyValueLayout kvlWeight;
    @ViewById
    KeyValueLayout kvlSurplusWeight;

    @ViewById
    ListView lvList;

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    private Calendar mCa;
    private boolean needReload = false;
}
