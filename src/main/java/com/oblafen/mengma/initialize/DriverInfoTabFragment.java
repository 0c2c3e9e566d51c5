/*
 * Loads the signed-in driver with getDriverInfo, then shows the profile and the bank card on two
 * pager tabs, and writes a changed card back with updateDriverInfo. init posts the request. Its
 * success stores the driver in mDriverInfo and builds the pager, so no page exists before the
 * reply arrives. Both page creators and saveBank read that one field. A bank page's onBind leads
 * to saveBank, and needOnBack steps the pager back to the first tab before leaving for driver
 * home.
 */
package com.oblafen.mengma.initialize;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyFragmentStatePagerAdapter;
import com.oblafen.mengma.driver.models.BankInfo;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.service.models.UserInfoUpdatedResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The driver's profile and bank card as two tabs, both fed from one getDriverInfo. The bank page
 * only hands its card back, so this screen saves it with the rest of the profile as loaded.
 */
@EFragment(R.layout.driver_order_list_tab_frag)
public class DriverInfoTabFragment extends FragmentBase {

    @ViewById
    TabLayout tabView;
    @ViewById
    ViewPager viewPager;

    /**
     * Set only by init's success callback, which builds the pager right after. The creators and
     * saveBank run only once a page exists, so they read it after it is set.
     */
    private DriverInfoResponse.Driver mDriverInfo;
    private MyFragmentStatePagerAdapter myFragmentStatePagerAdapter;

    @AfterViews
    void init() {
        // Runs once the views are injected. The pager stays empty until this request succeeds.
        postReq(new MemberService.getDriverInfo(), new BaseRequestListener<DriverInfoResponse>() {
            @Override
            public void onSuccess(DriverInfoResponse resp) {
                mDriverInfo = resp.getDriver();
                // initPager is @UiThread, so this callback's thread does not matter. With
                // @IgnoreWhen(VIEW_DESTROYED), a reply that comes after the view is gone builds
                // nothing.
                initPager();
            }
        });
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void initPager() {
        // Each Creator builds its page only when the adapter asks for it, so the pages read
        // mDriverInfo at that moment rather than when this list is made. The labels given to the
        // Creators serve as the page titles.
        myFragmentStatePagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager(), new ArrayList<MyFragmentStatePagerAdapter.Creator>() {{
            add(new MyFragmentStatePagerAdapter.Creator("基本信息") {
                @Override
                public Fragment create() {
                    DriverDetailedFragment fragment = DriverDetailedFragment_.builder().fromFrag(DriverInfoTabFragment.class.getSimpleName()).build();
                    // The profile page gets this same driver object, not a copy made here.
                    fragment.setmDriverInfo(mDriverInfo);
                    return fragment;
                }
            });
            add(new MyFragmentStatePagerAdapter.Creator("银行卡") {
                @Override
                public Fragment create() {
                    BankDetailedFragment fragment = BankDetailedFragment_.builder().fromFrag(DriverInfoTabFragment.class.getSimpleName()).build();
                    // The card strings are copied into a new BankInfo, so the bank page works on
                    // its own object and reports its result only through the listener below.
                    fragment.setmBankInfo(new BankInfo(mDriverInfo.getCardBankId(), mDriverInfo.getCardBank(), mDriverInfo.getCardOpenBank(), mDriverInfo.getCardNumber(), mDriverInfo.getCardOwner()));
                    fragment.setmListener(new BankDetailedFragment.onBackListener() {
                        @Override
                        public void onBind(BankInfo bindInfo) {
                            saveBank(bindInfo);
                        }
                    });
                    return fragment;
                }
            });
        }});
        viewPager.setAdapter(myFragmentStatePagerAdapter);
        // From here the TabLayout shows one tab per adapter page and follows the pager.
        tabView.setupWithViewPager(viewPager);
    }

    /**
     * Sends the profile as loaded together with the new card, because updateDriverInfo takes every
     * field at once. Only the five card values come from the bank page.
     */
    private void saveBank(BankInfo info) {
        String vanGoods = "";
        if (Tool.isEffective(mDriverInfo.getVanGoods())) {
            for (SimpleKeyValue item : mDriverInfo.getVanGoods()) {
                vanGoods += item.key + ",";
            }
            // Drops the trailing comma, so keys "1" and "3" build "1,3," and end as "1,3". When
            // Tool.isEffective fails, vanGoods is sent as the empty string.
            vanGoods = vanGoods.substring(0, vanGoods.length() - 1);
        }
        postReq(new MemberService.updateDriverInfo(mDriverInfo.getName(),
                mDriverInfo.getCertificate(),
                mDriverInfo.getCarId(),
                mDriverInfo.getCarType(),
                mDriverInfo.getCarLength(),
                mDriverInfo.getCarLoad(),
                null,
                null,
                info.cardBankId,
                info.cardBank,
                info.cardOpenBank,
                info.cardNumber,
                info.cardOwner,
                vanGoods), new BaseRequestListener<UserInfoUpdatedResponse>() {
            @Override
            public void onSuccess(UserInfoUpdatedResponse resp) {
                showTipsInBackground("绑定成功");
            }
        });
    }

    /**
     * The pages call onBackPressed when done: from the bank page that returns to the profile
     * page, from the profile page it goes to driver home, as after registration.
     */
    @Override
    public boolean needOnBack() {
        // On any tab but the first, goes back to the first tab and stays on this screen.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            return false;
        }
        RouteTo.driverHome(this);
        return false;
    }

    @Override
    protected String getActionTitle() {
        return "信息维护";
    }
}
