/*
 * Shows the driver home screen: a banner carousel, a custom action bar and shortcuts to goods,
 * tools, orders, pushed orders, group chat and the personal center. `init` starts location and
 * registers a handler that saves the first fix and uploads it. It also loads banners, fetches the
 * car load when none is stored, may jump straight to the pushed-order list, and connects to RongIM
 * so group names can be shown. The handler is registered under this instance's `hashCode`;
 * `onStart` registers it again and `onStop` removes it. Location stops after each fix and restarts
 * in `onFragResume`. Shortcuts that need a login send logged-out users to the login screen.
 */
package com.oblafen.mengma.driver;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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

import com.baidu.location.BDLocation;
import com.oblafen.mengma.MyApplication;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyPagerAdapter;
import com.oblafen.mengma.common.fragment.WebFragment;
import com.oblafen.mengma.common.widget.MyViewPager;
import com.oblafen.mengma.service.models.BannerResponse;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.ImGroupResponse;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.HardWare;
import com.oblafen.mengma.utils.Tool;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_home_frag)
public class DriverHomeFragment extends FragmentBase {
    /**
     * Fragment argument: when `service` is "goodsList", `init` opens the pushed-order list with
     * `id`.
     */
    @FragmentArg
    String service;
    @FragmentArg
    String id;
    @ViewById
    MyViewPager myViewPager;
    private MyPagerAdapter<BannerResponse.DataEntity.BannerEntity> bannerPageAdapter;
    @ViewById
    ImageView ivNewMark;
    @ViewById
    PtrFrameLayout llWholeLayout;
    /**
     * The handler is kept in a field so `onStart` can register the same instance again after
     * `onStop` removed it.
     */
    private Handler mLocationHandler;

    @AfterViews
    void init() {
        setHasOptionsMenu(true);

        HardWare.getInstance(getActivity().getApplicationContext()).startLocation();
        // The handler is keyed by this fragment's hashCode, the same key onStop unregisters and
        // onStart registers again, so each instance removes only its own handler.
        HardWare.getInstance(getActivity().getApplicationContext()).registerHandler(mLocationHandler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An exception raised while handling a message, for example from `getActivity()`
                // once the fragment has detached, is printed instead of being thrown out of the
                // handler.
                try {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // location result: store it and upload it for logged-in users
                        case HardWare.MSG_LOCATION:
                            // Location stops at the first fix, so each start from `init` or
                            // `onFragResume` yields one saved and uploaded position.
                            HardWare.getInstance(getActivity().getApplicationContext()).stopLocation();
                            BDLocation publicLocation = (BDLocation) msg.obj;
                            // The preference holds latitude, then longitude, joined by "#", for
                            // example "31.23#121.47". The upload request below takes longitude
                            // first, each as a string.
                            myPref.edit().lastMapLocation().put(publicLocation.getLatitude() + "#" + publicLocation.getLongitude()).apply();
                            // The upload is sent only when `connectId` is non-empty; otherwise the
                            // fix is only saved locally.
                            if (!myPref.connectId().get().isEmpty()) {
                                postReq(new MemberService.uploadLocation("" + publicLocation.getLongitude(), "" + publicLocation.getLatitude()), new BaseRequestListener<GeneralResponse>() {
                                    @Override
                                    public void onSuccess(GeneralResponse generalResponse) {

                                    }
                                });
                            }
                            break;
                        case HardWare.MSG_LAST_LOCATION:
                            BDLocation orginalLocation = (BDLocation) msg.obj;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this.hashCode());
        loadBanner();
        // The driver info is requested only while no `car_weigth` value is stored and the user is
        // logged in; `respUserData` stores it, so later runs of `init` skip the request.
        if (!Tool.isEffective(myPref.car_weigth().get()) && checkIsLogin(0)) {
            loadUserData();
        }
        // `service` is cleared after routing, so a later run of `init`, when the view is created
        // again, does not open the list a second time.
        if (service != null&&service.equals("goodsList")) {
            RouteTo.driverPushOrderList(this, id);
            service = "";
        }
        connectRongyun();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so the settings item replaces any items already in
        // it.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.actionSettings:
                RouteTo.setting(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void connectRongyun() {
        // The connection is made only in the process whose name equals the app's package name, and
        // only when an IM token is stored. The connect callbacks do nothing, and the group list is
        // requested right away without waiting for `onSuccess`.
        if (getActivity().getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getActivity().getApplicationContext())) &&
                Tool.isEffective(myPref.imToken().get())) {
            RongIM.connect(myPref.imToken().get(), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
            loadGroupInfo();
        }
    }

    void loadBanner() {
        postReq(new ConfigService.getBanner(), new BaseRequestListener<BannerResponse>() {
            @Override
            public void onSuccess(BannerResponse bannerResponse) {
                respBanner(bannerResponse);
            }
        });
    }


    void loadUserData() {
        postReqWithCache(new MemberService.getDriverInfo(), new BaseRequestListener<DriverInfoResponse>() {
            @Override
            public void onSuccess(DriverInfoResponse driverInfoResponse) {
                // A response without a driver object is ignored, so nothing is stored and the next
                // `init` requests the info again.
                if (driverInfoResponse.getDriver() != null) {
                    respUserData(driverInfoResponse.getDriver());
                }
            }
        });
    }

    void loadGroupInfo() {
        postReq(new MemberService.getIMGroupList(), new BaseRequestListener<ImGroupResponse>() {
            @Override
            public void onSuccess(ImGroupResponse resp) {
                respGroupInfo(resp);
            }
        });
    }

    void respBanner(BannerResponse resp) {
        // A `has_new_msg` value of 1 shows the new-message mark; any other value hides it.
        if (resp.getData().getHas_new_msg() == 1) {
            ivNewMark.setVisibility(View.VISIBLE);
        } else {
            ivNewMark.setVisibility(View.GONE);
        }
        // The mark is updated before this check; the pager adapter needs an activity context, so
        // it is skipped once the fragment is detached.
        if (getActivity() == null) return;
        // The adapter is created once, and each response's banners are added to it with `addAll`.
        if (bannerPageAdapter == null) {
            bannerPageAdapter = new MyPagerAdapter<BannerResponse.DataEntity.BannerEntity>(getActivity()) {
                @Override
                protected void imgItemClick(List<BannerResponse.DataEntity.BannerEntity> data, int position, BannerResponse.DataEntity.BannerEntity item) {
                    RouteTo.web(DriverHomeFragment.this, WebFragment.MoreType.URL, item.getRotation_url());
                }

                @Override
                protected String fetchSrc(BannerResponse.DataEntity.BannerEntity item) {
                    return item.getRotation_image();
                }
            };
        }
        // Tapping a banner opens its `rotation_url` in the web fragment; the pager shows its
        // `rotation_image`.
        bannerPageAdapter.addAll(resp.getData().getBanner());
        myViewPager.setPageAdapter(bannerPageAdapter);
    }

    void respGroupInfo(final ImGroupResponse resp) {
        if (Tool.isEffective(resp.data)) {
            // The provider answers from this response's list by scanning for a matching
            // `group_id`; an unknown id gets null. Every group is given the same portrait URI.
            RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
                @Override
                public Group getGroupInfo(String groupId) {
                    for (ImGroupResponse.ImGroup item : resp.data) {
                        if (item.group_id.equals(groupId)) {
                            return new Group(item.group_id, item.group_name, Uri.parse("http://cdn.marketplaceimages.windowsphone.com/v8/images/c48f3abb-1231-4205-8437-076a36ab3117?imageType=ws_icon_large"));
                        }
                    }
                    return null;
                }
            }, true);
        }
    }

    void respUserData(DriverInfoResponse.Driver info) {
        // The stored car load is what `init` checks to decide whether to fetch driver info.
        myPref.edit().car_weigth().put(info.getCarLoad()).apply();
    }

    @Click(R.id.tvGood)
    void enterStorageList() {
        RouteTo.driverStorageSearch(this);
    }

    @Click(R.id.tvTools)
    void enterTools() {
        RouteTo.driverTools(this);
    }

    @Click(R.id.tvOrder)
    void enterOrderList() {
        if (checkIsLogin(0)) {
            RouteTo.driverOrderList(this);
        } else {
            RouteTo.login(this, 0);
        }
    }

    @Click(R.id.tvPush)
    void enterPushOrderList() {
        if (checkIsLogin(0)) {
            // Opening the pushed-order list hides the new-message mark right away, without waiting
            // for the next banner response.
            ivNewMark.setVisibility(View.GONE);
            RouteTo.driverPushOrderList(this);
        } else {
            RouteTo.login(this, 0);
        }
    }

    @Click(R.id.tvGroup)
    void enterGroupList() {
        if (checkIsLogin(0)) {
            RouteTo.driverGroupList(this);
        } else {
            RouteTo.login(this, 0);
        }
    }

    @Click(R.id.tvCenter)
    void enterCenter() {
        if (checkIsLogin(0)) {
            RouteTo.driverCenter(this);
        } else {
            RouteTo.login(this, 0);
        }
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
        if (actionBar() == null) return;
        // Only `DISPLAY_SHOW_CUSTOM` is set, so the default title and home views are replaced by
        // the inflated layout, which fills the bar.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        RelativeLayout customView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_actionbar_custom_view, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar().setCustomView(customView, params);
        TextView tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
        ImageView ivBack = (ImageView) customView.findViewById(R.id.ivBack);
        tvTitle.setText("示例货运");
        // The back arrow is shown only to logged-out users and calls the activity's
        // `onBackPressed`.
        if (!checkIsLogin(0)) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        HardWare.getInstance(getActivity().getApplicationContext()).registerHandler(mLocationHandler, this.hashCode());
    }

    @Override
    public void onStop() {
        // Only the handler is unregistered here; onStart registers it again. Location is
        // restarted in onFragResume.
        HardWare.getInstance(getActivity().getApplicationContext()).unRegisterHandler(this.hashCode());
        super.onStop();
    }

    @Override
    protected View getLoadingView() {
        // This screen supplies no loading view to the base class.
        return null;
    }

    @Override
    public void onFragResume() {
        // Location restarts on each resume, so a fresh position is saved and, for users with a
        // `connectId`, uploaded again.
        HardWare.getInstance(getActivity().getApplicationContext()).startLocation();
        super.onFragResume();
    }
}
