/*
 * Home screen for the host role: it shows a banner carousel loaded from the config service, entry
 * tiles that open feature screens or the login screen, and a custom action bar titled with the app
 * name. init turns on the options menu, requests banners, connects to RongIM in the main process
 * when a chat token is stored, and, for a logged-in user, registers a chat user-info provider. A
 * nextAction argument of "ORDER" makes the first resume jump straight into the order list.
 */
package com.oblafen.mengma.host;

import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.mengma.MyApplication;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyPagerAdapter;
import com.oblafen.mengma.common.fragment.WebFragment;
import com.oblafen.mengma.common.widget.MyViewPager;
import com.oblafen.mengma.service.models.BannerResponse;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.utils.Tool;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.host_home_frag)
public class HostHomeFragment extends FragmentBase {

    @ViewById
    PtrFrameLayout llWholeLayout;
    @ViewById
    View llLoading;
    @ViewById
    MyViewPager myViewPager;

    private MyPagerAdapter<BannerResponse.DataEntity.BannerEntity> bannerPageAdapter;
    @FragmentArg
    String nextAction = "";

    @AfterViews
    void init() {
        setHasOptionsMenu(true);
        loadBanner();
        // The chat connection is only attempted when preferences are available, since
        // connectRongyun reads the token from myPref.
        if (myPref != null) {
            connectRongyun();
        }

        // 设置用户信息的提供者，供 RongIM 获取用户名称和头像，并由 IMKit 缓存用户信息
        if (checkIsLogin(1)) {
            // Every chat user is described by their id, which is used both as the user id and as
            // the display name, plus the same bundled driver avatar.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

                @Override
                public UserInfo getUserInfo(String userId) {

                    return new UserInfo(userId, userId, Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.driver_avatar)
                            + "/" + getResources().getResourceTypeName(R.drawable.driver_avatar) + "/"
                            + getResources().getResourceEntryName(R.drawable.driver_avatar)));
                }
            }, true);
        }
    }

    private void connectRongyun() {
        String processName = MyApplication.getCurProcessName(getActivity().getApplicationContext());
        //只在主进程中连接融云
        if (getActivity().getApplicationInfo().packageName.equals(processName)) {
            // With no stored chat token, no connection is attempted.
            if (!Tool.isEffective(myPref.imToken().get())) return;

            RongIM.connect(myPref.imToken().get(), new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String userid) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    void loadBanner() {
        // Only the success path is handled here, so a failed banner request leaves the carousel
        // unchanged.
        postReq(new ConfigService.getBanner(), new BaseRequestListener<BannerResponse>() {
            public void onSuccess(BannerResponse resp) {
                respBanner(resp);
            }
        });
    }

    void respBanner(BannerResponse resp) {
        // The response can arrive after the fragment has left its activity. In that case
        // getActivity() returns null and the banners are dropped.
        if (getActivity() == null) {
            return;
        }
        // The adapter is created on the first response and reused afterwards; later responses add
        // their banners to the same adapter.
        if (bannerPageAdapter == null) {
            bannerPageAdapter = new MyPagerAdapter<BannerResponse.DataEntity.BannerEntity>(getActivity()) {
                @Override
                protected String fetchSrc(BannerResponse.DataEntity.BannerEntity item) {
                    // Each banner's image comes from its rotation image field, and a tap opens its
                    // rotation URL in the in-app web screen.
                    return item.getRotation_image();
                }

                @Override
                protected void imgItemClick(List<BannerResponse.DataEntity.BannerEntity> list,
                                            int position, BannerResponse.DataEntity.BannerEntity item) {
                    RouteTo.web(HostHomeFragment.this, WebFragment.MoreType.URL, item.getRotation_url());
                }
            };
        }
        bannerPageAdapter.addAll(resp.getData().getBanner());
        myViewPager.setPageAdapter(bannerPageAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // One-shot: the action is cleared before routing so that returning to this fragment does
        // not open the order list again.
        if (nextAction.equals("ORDER")) {
            nextAction = "";
            enterOrderList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //先清空已有Menu
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the settings item is handled here; other items go to the default handling.
        switch (item.getItemId()) {
            case R.id.actionSettings:
                RouteTo.setting(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Click
    void enterOrderList() {
        if (checkIsLogin(1)) {
            RouteTo.hostOrderTab(this);
        }
        else {
            RouteTo.login(this, 1);
        }
    }

    @Click
    void enterCenter() {
        if (checkIsLogin(1)) {
            RouteTo.hostCenter(this);
        }
        else {
            RouteTo.login(this, 1);
        }
    }

    @Click
    void enterChat() {
        if (checkIsLogin(1)) {
            RouteTo.driverGroupList(this);
        }
        else {
            RouteTo.login(this, 1);
        }
    }

    @Click
    void enterStorageList() {
        if (checkIsLogin(1)) {
            RouteTo.hostShipment(this);
        } else {
            RouteTo.login(this, 1);
        }
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    @Override
    protected String getActionTitle() {
        return "";
    }

    @Override
    protected boolean isShowAction() {
        return true;
    }

    @Override
    protected void setActionStyle() {
        // Showing only the custom view hides the bar's default title and home elements, so the
        // inflated layout supplies the title and back icon.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        RelativeLayout actionBarLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_actionbar_custom_view, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar().setCustomView(actionBarLayout, layoutParams);
        TextView tvTitle = (TextView) actionBarLayout.findViewById(R.id.tvTitle);
        ImageView ivBack = (ImageView) actionBarLayout.findViewById(R.id.ivBack);
        tvTitle.setText("蒙马物流");
        // The back arrow is shown only to users who are not logged in, and it simply forwards to
        // the activity's back handling.
        if (!checkIsLogin(1)) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
