/*
 * Shows the details of one goods batch to the shipper and lets them cancel it or change its fare
 * or batch. The batch must be passed in through setmBatchInfo before init runs after view binding.
 * init then copies its fields into the key-value rows and shows the update and cancel buttons
 * according to the batch's edit and cancel flags. Cancelling posts a request and, on a 200 code,
 * tells the registered onBackListener and leaves the screen. Updating opens a menu. Its fare
 * choice edits a GoodsInfo copy and updates mBatchInfo and the fee row at once, and restores both
 * if the request fails.
 */
package com.oblafen.mengma.host;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.SimpleStringView;
import com.oblafen.mengma.common.view.SimpleStringView_;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.utils.Tool;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.host_order_detailed_frag)
public class HostOrderDetailedFragment extends FragmentBase {
    /**
     * Rows of the detail screen, each filled in init from one or more BatchItem fields.
     */
    @ViewById
    KeyValueLayout kvlStart, kvlEnd, kvlLoadMobile, kvlReceiveMobile, kvlGoodsType,
            kvlGoodsWeight, kvlGoodsWeightUnit, kvlCarType, kvlCarLength, kvlCarWeight, kvlCarStatus,
            kvlSendDate, kvlFee, kvlPrePay, kvlLossArea, kvlSinglePrice, kvlOther, kvlDriveDeclare,
            kvlLoadFee, kvlLossRemark, kvlPath;
    @ViewById
            View llLoading;
    /**
     * The batch being shown, also read by cancelOrder and updateOrder. When it is null, init fills
     * nothing and the buttons keep their layout state.
     */
    private BatchItem mBatchInfo;
    @ViewById
    LinearLayout llBottom;
    @ViewById
    Button btnUpdate, btnCancel;
    /**
     * Bundle handed in by receiveDyingMessage and returned unchanged by dyingMessage; it is null
     * until one arrives.
     */
    Bundle mBd;

    /**
     * Runs once the views are bound, and it is the only place the rows and button visibility are
     * set, so the batch has to be set before this.
     */
    @AfterViews
    void init() {
        if (mBatchInfo != null) {
            kvlStart.setValueText(mBatchInfo.getFromCityName() + " " + mBatchInfo.getFromDistrictName() + " " + mBatchInfo.getFromAddress());
            kvlEnd.setValueText(mBatchInfo.getToCityName() + " " + mBatchInfo.getToDistrictName() + " " + mBatchInfo.getToAddress());
            kvlLoadMobile.setValueText(mBatchInfo.getFromUserId());
            kvlReceiveMobile.setValueText(mBatchInfo.getToUserId());
            kvlGoodsType.setValueText(mBatchInfo.getGoodsTypeName());
            kvlGoodsWeight.setValueText(mBatchInfo.getGoodsWeight());
            kvlGoodsWeightUnit.setValueText(mBatchInfo.getGoodsUnitName());
            kvlCarType.setValueText(mBatchInfo.getCarTypeValue());
            kvlCarLength.setValueText(mBatchInfo.getCarLengthValue());
            kvlCarWeight.setValueText(mBatchInfo.getCarLoadValue());
            kvlCarStatus.setValueText(mBatchInfo.getVehicleConditionValue());
            // Several rows add a suffix to the raw value. A use time of 3 reads "3 小时", and a
            // price of 50 with unit name U reads "50 元/U"; the single price row is built the same
            // way.
            kvlSendDate.setValueText(mBatchInfo.getUseTime() + " 小时");
            kvlFee.setValueText(mBatchInfo.getGoodsPrice() + " 元/" + mBatchInfo.getGoodsUnitName());
            kvlPrePay.setValueText(mBatchInfo.getPrepaymentTypeName());
            kvlLossArea.setValueText(mBatchInfo.getLossThreshold() + "%");
            kvlSinglePrice.setValueText(mBatchInfo.getGoodsSinglePrice() + " 元/" + mBatchInfo.getGoodsUnitName());
            kvlOther.setValueText(mBatchInfo.getRemark());
            kvlLoadFee.setValueText(mBatchInfo.getLoadFeeDesc());
            kvlLossRemark.setValueText(mBatchInfo.getLossRemark());
            //1=司机申报;0=货主申报
            if (mBatchInfo.getDriverReport().equals("0")) {
                kvlDriveDeclare.setValueText("货主上报");
            } else {
                kvlDriveDeclare.setValueText("司机上报");
            }
            // The update button is hidden only when both edit flags are exactly "0". A flag of
            // "1", or a null flag, keeps it shown, and updateOrder then lists only the choices
            // whose flag is "1".
            if ("0".equals(mBatchInfo.can_edit_amount) && "0".equals(mBatchInfo.can_edit_delivery_price)) {
                btnUpdate.setVisibility(View.GONE);
            } else {
                btnUpdate.setVisibility(View.VISIBLE);
            }
            if("0".equals(mBatchInfo.can_cancel)){
                btnCancel.setVisibility(View.GONE);
            }else{
                btnCancel.setVisibility(View.VISIBLE);
            }
            // The bottom bar is hidden only when both buttons are gone; nothing here sets it back
            // to visible.
            if(btnUpdate.getVisibility() == View.GONE && btnCancel.getVisibility() == View.GONE){
                llBottom.setVisibility(View.GONE);
            }
            kvlPath.setValueText(mBatchInfo.getPathLength()+" km");
        }
    }

    /**
     * Must be called before the views are bound for init to fill the screen. updateOrder later
     * changes this same object's goods price.
     */
    public void setmBatchInfo(BatchItem mBatchInfo) {
        this.mBatchInfo = mBatchInfo;
    }

    /**
     * Told about a successful cancel before the screen goes back; it may stay null.
     */
    private onBackListener mListener;

    public void setmListener(onBackListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Keeps the bundle passed in by another fragment so that dyingMessage returns it unchanged.
     */
    @Override
    public void receiveDyingMessage(FragmentBase from, Bundle bundle) {
        mBd = bundle;
    }

    @Override
    public Bundle dyingMessage() {
        return mBd;
    }

    /**
     * Asks for confirmation, then posts a cancel for this batch's id. Only a response code of 200
     * notifies mListener and goes back; any other code leaves the screen as it is.
     */
    @Click(R.id.btn_cancel)
    void cancelOrder() {
        showAlertDialog("确认取消订单吗？", "确定", "不取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postReq(new TransportService.cancelGoods(mBatchInfo.getId()), new BaseRequestListener<GeneralResponse>() {
                    @Override
                    public void onSuccess(GeneralResponse resp) {
                        if (resp.getCode() == 200) {
                            if (mListener != null) {
                                mListener.onCancelSucc();
                            }
                            // The listener runs before going back; HostOrderListFragment uses it
                            // to show a tip and reload its list from page 0.
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            // The decline button adds no action of its own.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }

    /**
     * Builds a menu of the allowed edits from the batch flags. Key "0" means the fare, added when
     * can_edit_delivery_price is "1". Key "1" means the batch, added when can_edit_amount is "1".
     * Both choices share info, a GoodsInfo built from mBatchInfo.
     */
    @Click(R.id.btn_update)
    void updateOrder() {
        final GoodsInfo info = new GoodsInfo(mBatchInfo);
        MyListViewAdapter<SimpleKeyValue, SimpleStringView> mListAdapter = new MyListViewAdapter<SimpleKeyValue, SimpleStringView>(getActivity()) {
            @Override
            protected SimpleStringView build(Context context) {
                SimpleStringView view = SimpleStringView_.build(context);
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                return view;
            }
        };
        if ("1".equals(mBatchInfo.can_edit_delivery_price)) {
            mListAdapter.add(new SimpleKeyValue("0", "修改运费"));
        }
        if ("1".equals(mBatchInfo.can_edit_amount)) {
            mListAdapter.add(new SimpleKeyValue("1", "修改批次"));
        }
        // 10 dp converted to pixels, used as the dialog's right and bottom padding.
        final int paddingNum = Tool.dip2px(getActivity(), 10);

        final DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setAdapter(mListAdapter)
                .setContentHolder(new ListHolder())
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The item key picks the action, not the item's position, so the order in
                        // which items were added does not matter.
                        if (item instanceof SimpleKeyValue) {
                            if (((SimpleKeyValue) item).key.equals("1")) {
                                // Opens the batch list in UPDATE mode with the GoodsInfo copy.
                                RouteTo.hostBatchList(HostOrderDetailedFragment.this, info, HostShipmentBatchListFragment.TYPE.UPDATE);
                            } else if (((SimpleKeyValue) item).key.equals("0")) {
                                TextDialog td = new TextDialog.Builder(getActivity())
                                        .setMlistener(
                                                new TextDialog.OnDialogListener() {
                                                    @Override
                                                    public void onConfirm(final TextDialog dialog, String text) {
                                                        // The pattern strips whitespace and line breaks from
                                                        // the input, so " 12 .5\n" becomes "12.5" before
                                                        // parsing.
                                                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                                                        String dest = p.matcher(text).replaceAll("");
                                                        // A fare that parses to 0 is rejected with a tip,
                                                        // and so is input for which parseDouble returns its
                                                        // 0 default. The input dialog stays open.
                                                        if (Tool.parseDouble(dest, 0) == 0) {
                                                            showTipsInBackground("输入运费无效");
                                                        } else {
                                                            final String oldPrice = info.goods_price;
                                                            // The stored text comes from the parsed double, so
                                                            // an input of "12" is sent and shown as "12.0".
                                                            info.goods_price = "" + Tool.parseDouble(dest, 0);
                                                            // The model and the shown fare change before the
                                                            // request is posted, so the screen shows the new
                                                            // fare while the request is still pending; a failed
                                                            // request puts the old fare back.
                                                            mBatchInfo.setGoodsPrice("" + info.goods_price);
                                                            kvlFee.setValueText(mBatchInfo.getGoodsPrice() + " 元/" + mBatchInfo.getGoodsUnitName());
                                                            // The fare change is sent as a full GoodsInfo update
                                                            // built from the copy.
                                                            postReq(new TransportService.updateGoods(info), new BaseRequestListener() {
                                                                        @Override
                                                                        public void onSuccess(Object o) {
                                                                            showTipsInBackground("修改成功");
                                                                            // Only success closes the input dialog; the menu
                                                                            // dialog was already closed when the fare choice was
                                                                            // made.
                                                                            dialog.dismiss();
                                                                        }

                                                                        @Override
                                                                        public void onFailed(SpiceException spiceException) {
                                                                            // On failure the old price goes back into the copy,
                                                                            // the batch and the fee row, and the input dialog
                                                                            // stays open for another try.
                                                                            info.goods_price = oldPrice;
                                                                            mBatchInfo.setGoodsPrice(oldPrice);
                                                                            kvlFee.setValueText(mBatchInfo.getGoodsPrice() + " 元/" + mBatchInfo.getGoodsUnitName());
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel(TextDialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setStrHint("输入运费").setINPUT_TYPE(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL).create();
                                td.show();
                                // The field is filled with the copy's current fare, so the user
                                // edits the existing value rather than typing from blank.
                                td.setText("" + info.goods_price);
                            }
                            // The menu closes after either choice, while a fare dialog opened from
                            // it stays up.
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

    @Override
    protected String getActionTitle() {
        return "货源详情";
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    /**
     * Callback for the screen that opened the detail. onCancelSucc fires only after a cancel
     * request returns code 200.
     */
    public interface onBackListener {
        void onCancelSucc();
    }

}
