/*
 * Lets the user choose between the driver side and the host side. It fetches all config when the
 * views are ready and ignores the result. On every onStart it routes a stored login straight to
 * the matching home screen. Taps choose a route variant depending on checkIsLogin for that user
 * type.
 */
package com.oblafen.mengma.initialize;

import android.view.View;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.service.models.AllConfigResponse;
import com.oblafen.mengma.service.requests.ConfigService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.user_switcher_frag)
public class UserTypeSwitcherFragment extends FragmentBase{

    @ViewById
    View llLoading;

    @AfterViews
    void init() {
        // init all config
        postReq(new ConfigService.fetchAllConfig(), new BaseRequestListener<AllConfigResponse>() {
            @Override
            public void onSuccess(AllConfigResponse resp) {
            }
        }, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        autoLogin();
    }

    void autoLogin(){
        // Both branches need a non-empty connectId; type 0 goes to driver home and type 1 goes to
        // host home, and any other value stays here. Because this runs on each onStart, coming
        // back to this screen while logged in sends the user on again.
        if(!myPref.connectId().get().isEmpty() && myPref.userType().get() == 0){
            RouteTo.driverHome(this);
        } else if(!myPref.connectId().get().isEmpty() && myPref.userType().get() == 1){
            RouteTo.hostHome(this);
        }
    }

    @Click(R.id.mcClient)
    void clickClient(){
        // If checkIsLogin(0) passes, the user goes to driverHome; otherwise driverHomeWithoutClear
        // is used.
        if(checkIsLogin(0)){
            RouteTo.driverHome(this);
        } else {
            RouteTo.driverHomeWithoutClear(this);
        }
    }

    @Click(R.id.mcHome)
    void clickHost(){
        if(checkIsLogin(1)){
            RouteTo.hostHome(this);
        } else {
            RouteTo.hostHomeWithoutClear(this);
        }
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    @Override
    protected boolean isShowAction() {
        return false;
    }
}
