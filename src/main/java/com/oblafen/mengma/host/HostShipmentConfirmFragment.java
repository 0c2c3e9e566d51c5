/*
 * Shown after new goods are posted: both buttons route to the host home, one passing "ORDER". Back
 * does the same, and the action bar is hidden.
 */
package com.oblafen.mengma.host;

import android.view.View;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.service.models.AddGoodResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.shipment_confirm_frag)
public class HostShipmentConfirmFragment extends FragmentBase {

    private AddGoodResponse mAddResult;

    public void setmAddResult(AddGoodResponse mAddResult) {
        this.mAddResult = mAddResult;
    }
    @AfterViews
    void init(){

    }
    @Click(R.id.btnGoToSearch)
    void goToSearch(){
        RouteTo.hostHome(this,"ORDER");
    }
    @Click(R.id.btnBackToHome)
    void goBack(){
        RouteTo.hostHome(this);
    }

    /**
     * Back routes to the host home instead of returning to earlier screens, and false is returned
     * after routing.
     */
    @Override
    public boolean needOnBack() {
        RouteTo.hostHome(this);
        return false;
    }
    @Override
    protected boolean isShowAction() {
        return false;
    }

    @ViewById
    View llLoading;
    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
