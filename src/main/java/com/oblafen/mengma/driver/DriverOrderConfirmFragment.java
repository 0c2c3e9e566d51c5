/*
 * Confirms an accepted order by showing where and by when to load the goods, then offers a search
 * for cargo on the return trip. The loading hint and the search both read mBatchInfo.data. A
 * search result goes to the storage list, and the other buttons route to the order detail or back
 * home.
 */
package com.oblafen.mengma.driver;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.TransportSearchResponse;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.utils.Tool;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.order_confirm_frag)
public class DriverOrderConfirmFragment extends FragmentBase {

    @ViewById
    Button btnBack;
    @ViewById
    Button btnSearch;
    @ViewById
    View llLoading;
    @ViewById
    TextView tvHint, tvCheck;

    @FragmentArg
    String mOrderName;
    /**
     * Saved with the fragment's state, so a recreated screen still has the batch.
     */
    @InstanceState
    BatchInfoResponse mBatchInfo;

    /**
     * setmBatchInfo must be called before the views are bound; the saved state keeps mBatchInfo
     * for a recreated screen. Both init and goToSearch dereference mBatchInfo.data without a null
     * check.
     */
    @AfterViews
    void init() {
        Tool.hideSoftInput(getActivity(), btnSearch);
        tvHint.setText("请于" + mBatchInfo.data.getExpiredDate() + " 在" +
                mBatchInfo.data.getFromCityName() + " " + mBatchInfo.data.getFromDistrictName() + " " +
                mBatchInfo.data.getFromAddress() + " 准时进行装货");
    }

    @Override
    protected boolean isShowAction() {
        return false;
    }

    /**
     * Sets the batch that init and goToSearch read.
     */
    public void setmBatchInfo(BatchInfoResponse mBatchInfo) {
        this.mBatchInfo = mBatchInfo;
    }

    @Click(R.id.btnSearch)
    void goToSearch() {
        // Keeps only the text before the first space of the start date; if there is no space, the
        // whole string is used.
        String[] strDate = mBatchInfo.data.getStartDate().split(" ");
        // The batch's destination province and city are passed where the origin is passed next,
        // which swaps the route for the return search.
        postReq(new TransportService.search(
                        mBatchInfo.data.getToProvince(),
                        mBatchInfo.data.getToCity(),
                        mBatchInfo.data.getFromProvince(),
                        mBatchInfo.data.getFromCity(), "", strDate[0], 20, 0),
                new BaseRequestListener<TransportSearchResponse>() {

                    @Override
                    public void onSuccess(TransportSearchResponse resp) {
                        // A null data field gives a tip instead of navigation.
                        if (resp.data == null) {
                            showTipsInBackground("未找到返程线路货源");
                        } else {
                            RouteTo.driverStorageList(DriverOrderConfirmFragment.this, resp.data);
                        }
                    }
                });
    }

    @Click(R.id.tvCheck)
    void checkOrder() {
        // Uses the order name passed in as a fragment argument.
        RouteTo.driverOrderDetail(this, mOrderName);
    }

    @Click(R.id.btnBack)
    void goBack() {
        RouteTo.driverHome(this);
    }

    /**
     * The system back press also routes home, the same as btnBack.
     */
    @Override
    public boolean needOnBack() {
        RouteTo.driverHome(this);
        return false;
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
