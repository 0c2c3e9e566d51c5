/*
 * Shows the full details of one goods batch and lets the driver move on to claiming it. init
 * requests batchInfo for the mBatchId argument, and loadData fills each key-value row from the
 * response on the UI thread. The response is kept in mBatchInfo so the claim button can pass it to
 * the order-edit screen; until it arrives, the click has no effect.
 */
package com.oblafen.mengma.driver;

import android.view.View;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.requests.TransportService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.storage_details_frag)
public class DriverStorageDetails extends FragmentBase {


    /**
     * Batch id passed in by the list screens, for example from batch_id or getBatchId().
     */
    @FragmentArg
    String mBatchId;

    @ViewById
    KeyValueLayout kvlStartDate;
    @ViewById
    KeyValueLayout kvlEndDate;
    @ViewById
    KeyValueLayout kvlGoodType;
    @ViewById
    KeyValueLayout kvlGoodsPrice;
    @ViewById
    KeyValueLayout kvlShipPrice;
    @ViewById
    KeyValueLayout kvlLossPrice;
    @ViewById
    KeyValueLayout kvlLossDeclare;
    @ViewById
    KeyValueLayout kvlLoadVerMethod;
    @ViewById
    KeyValueLayout kvlLoadRemark;
    @ViewById
    KeyValueLayout kvlCarType;
    @ViewById
    KeyValueLayout kvlCarCondition;
    @ViewById
    KeyValueLayout kvlPrePay;
    @ViewById
    KeyValueLayout kvlHost;
    @ViewById
    KeyValueLayout kvlHostContact;
    @ViewById
    KeyValueLayout kvlRemark;
    @ViewById
    KeyValueLayout kvlCarWeight;
    @ViewById
    KeyValueLayout kvlCarLength;
    @ViewById
    KeyValueLayout kvlPath;



    @ViewById
    KeyValueLayout tvStartAddress;
    @ViewById
    KeyValueLayout tvEndAddress;
    @ViewById
    View llLoading;

    /**
     * Stays null until the first successful response; goToEdit checks it before routing.
     */
    BatchInfoResponse mBatchInfo;
    @AfterViews
    void init() {
        // The second argument is sent as-is; the response is handled only through loadData.
        postReq(new TransportService.batchInfo(mBatchId, "0"), new BaseRequestListener<BatchInfoResponse>() {
            @Override
            public void onSuccess(BatchInfoResponse resp) {
                loadData(resp);
            }
        });
    }

    /**
     * Runs on the UI thread and is skipped once the view is destroyed, so a late response cannot
     * touch released views.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData(BatchInfoResponse resp) {

        mBatchInfo = resp;
        kvlStartDate.setValueText(resp.data.getStartDate());
        kvlEndDate.setValueText(resp.data.getExpiredDate());
        kvlGoodType.setValueText(resp.data.getGoodsTypeName());
        // The shipping-price row takes getGoodsPrice and the goods-price row takes
        // getGoodsSinglePrice. Both are followed by yuan per goods unit, e.g. 50 and ton give
        // "50元/ton".
        kvlShipPrice.setValueText(resp.data.getGoodsPrice() + "元/" + resp.data.getGoodsUnitName());
        kvlGoodsPrice.setValueText(resp.data.getGoodsSinglePrice() + "元/" + resp.data.getGoodsUnitName());
        // Loss threshold is shown as a percentage, e.g. 0.5 becomes "0.5 %".
        kvlLossPrice.setValueText(resp.data.getLossThreshold() + " %");
        kvlLossDeclare.setValueText(resp.data.getLossRemark());

        // "0" is shown as reported by the cargo owner and "1" as reported by the driver. Any other
        // value, including null, leaves the row's existing text unchanged.
        if("0".equals(resp.data.getDriverReport())){
            kvlLoadVerMethod.setValueText("货主上报");
        }else if("1".equals(resp.data.getDriverReport())){
            kvlLoadVerMethod.setValueText("司机上报");
        }

        kvlLoadRemark.setValueText(resp.data.getLoadFeeDesc());
        kvlPrePay.setValueText(resp.data.getPrepaymentTypeName());
        kvlCarType.setValueText(resp.data.getCarTypeValue());
        kvlCarWeight.setValueText(resp.data.getCarLoadValue());
        kvlCarLength.setValueText(resp.data.getCarLengthValue());
        kvlCarCondition.setValueText(resp.data.getVehicleConditionValue());
        kvlHost.setValueText(resp.data.getCompanyName());
        kvlHostContact.setValueText(resp.data.getMobile());
        kvlRemark.setValueText(resp.data.getRemark());



        // City, district and street address are joined with single spaces. A null part is printed
        // as "null" by string concatenation.
        tvStartAddress.setValueText(resp.data.getFromCityName()+" "+resp.data.getFromDistrictName()+" "+resp.data.getFromAddress());
        tvEndAddress.setValueText(resp.data.getToCityName()+" "+resp.data.getToDistrictName()+" "+resp.data.getToAddress());
        // Shown as "about N km" using the raw path length from the response.
        kvlPath.setValueText("约为"+resp.data.getPathLength() +" km");
    }

    @Override
    protected String getActionTitle() {
        return "货源详情";
    }

    @Click(R.id.llClaim)
    void goToEdit() {
        // Taps made before the detail response arrives are ignored rather than opening the editor
        // with no data.
        if(mBatchInfo!=null){
            RouteTo.driverOrderEdit(this, mBatchInfo);
        }
    }
    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
