/*
 * Lets a driver enter how much of a goods batch to claim, then creates an order and opens the next
 * screen based on the returned fee. setmBatchInfo must be called before the views are bound,
 * because init reads the batch to show the remaining quantity and requestOrderCreate reads its id.
 * On submit, the entered quantity may be compared with the truck capacity stored in preferences,
 * which can raise a confirm dialog. The order-create request follows either way, and its info_pay
 * field picks between the confirmation screen and the pay screen.
 */
package com.oblafen.mengma.driver;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.OrderCreateResponse;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.utils.Tool;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.order_edit_frag)
public class DriverOrderEditFragment extends FragmentBase {

    @ViewById
    View llLoading;
    @ViewById
    TextView tvTitle;
    @ViewById
    MaterialEditText metWeight;

    BatchInfoResponse mBatchInfo;

    @AfterViews
    void init() {
        // Without a batch, the title keeps whatever text the layout gives it.
        if (mBatchInfo != null) {
            tvTitle.setText("本货源剩余" + mBatchInfo.data.getSurplusWeight() + mBatchInfo.data.getGoodsUnitName());
        }
    }

    public void setmBatchInfo(BatchInfoResponse mBatchInfo) {
        this.mBatchInfo = mBatchInfo;
    }

    @Override
    protected String getActionTitle() {
        return "抢单";
    }

    @Click(R.id.btnBuy)
    void goToPay() {
        if (metWeight.getText().toString().isEmpty()) {
            showTips("请输入要枪货源的数量");
            return;
        }

        // The capacity comparison only runs when the stored preference passes Tool.isEffective;
        // otherwise the order is created straight away.
        if (Tool.isEffective(myPref.car_weigth().get())) {
            try {
                double car_weight = Double.parseDouble(myPref.car_weigth().get());
                double des_weight = Double.parseDouble(metWeight.getText().toString());
                // Example: stored 10, entered 15, unit 吨 gives 10 < 15, so the dialog appears. Its
                // second button does nothing, which leaves the input open for editing. Any other
                // unit skips the dialog.
                if (car_weight < des_weight && mBatchInfo.data.getGoodsUnitName().equals("吨"))
                    showAlertDialog("您维护的货车载重重量大于您本次抢单的数量, 是否继续抢单?", "继续抢单", "重新输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestOrderCreate();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                else requestOrderCreate();
            } catch (NumberFormatException e) {
                // If either the preference or the typed text does not parse as a number, the order
                // is still created, using the raw text.
                requestOrderCreate();
            }
        } else
            requestOrderCreate();
    }

    void requestOrderCreate() {
        // The quantity is sent as the typed text, not as the parsed double.
        postReq(new OrderService.create(mBatchInfo.data.getId(), metWeight.getText().toString()), new BaseRequestListener<OrderCreateResponse>() {
            @Override
            public void onSuccess(OrderCreateResponse resp) {
                // This is a string comparison, so only exactly "0" goes to confirmation. A value
                // such as "0.00" goes to the pay screen.
                if (resp.info_pay.equals("0")) {
                    RouteTo.driverOrderConfirm(DriverOrderEditFragment.this, mBatchInfo, resp.order_name);
                } else
                    RouteTo.driverOrderPay(DriverOrderEditFragment.this, resp, mBatchInfo);
            }
        });
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
