/*
 * Holds the driver's order lists in three tabs: in-progress, completed and cancelled. Each Creator
 * builds a DriverOrderListFragment of one ORDER_TYPE when the pager adapter asks for it, and the
 * TabLayout follows the ViewPager.
 */
package com.oblafen.mengma.driver;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.adapter.MyFragmentStatePagerAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_order_list_tab_frag)
public class DriverMyOrderTabFragment extends FragmentBase {

    @ViewById
    TabLayout tabView;
    @ViewById
    ViewPager viewPager;

    private MyFragmentStatePagerAdapter myFragmentStatePagerAdapter;

    @AfterViews
    void init() {

        // Double-brace initialization: an anonymous ArrayList subclass fills the three creators in
        // tab order.
        myFragmentStatePagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager(), new ArrayList<MyFragmentStatePagerAdapter.Creator>() {{
            add(new MyFragmentStatePagerAdapter.Creator("进行中运单") {
                @Override
                public Fragment create() {
                    return DriverOrderListFragment_.builder().type(DriverOrderListFragment.ORDER_TYPE.ACTIVE).build();
                }
            });
            add(new MyFragmentStatePagerAdapter.Creator("已完成运单") {
                @Override
                public Fragment create() {
                    return DriverOrderListFragment_.builder().type(DriverOrderListFragment.ORDER_TYPE.COMPLETE).build();
                }
            });
            add(new MyFragmentStatePagerAdapter.Creator("已取消运单") {
                @Override
                public Fragment create() {
                    return DriverOrderListFragment_.builder().type(DriverOrderListFragment.ORDER_TYPE.CANCEL).build();
                }
            });
        }});
        viewPager.setAdapter(myFragmentStatePagerAdapter);
        // The tabs are built from the pager's adapter, so it must be set first.
        tabView.setupWithViewPager(viewPager);
        // With three pages, a limit of 2 keeps both other lists alive beside the one on screen.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected String getActionTitle() {
        return "我的运单";
    }
}
