/*
 * Hosts three HostOrderListFragment tabs, one per ORDER_TYPE, in a ViewPager joined to a
 * TabLayout. Each Creator builds its fragment on demand and records it in mFragList.
 * receiveDyingMessage can then reload every list built so far when it gets a bundle with
 * needReload set to true.
 */
package com.oblafen.mengma.host;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.adapter.MyFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_order_list_tab_frag)
public class HostOrderTabFragment extends FragmentBase {
    @ViewById
    TabLayout tabView;

    @ViewById
    ViewPager viewPager;

    /**
     * Filled only as the pager's creators run, so it holds the lists built so far rather than a
     * fixed three.
     */
    private List<HostOrderListFragment> mFragList = new ArrayList<>();

    private MyFragmentStatePagerAdapter myFragmentStatePagerAdapter;

    @AfterViews
    void init() {
        // The tabs read pending review, in progress and completed, and are mapped in that order to
        // PADDING, ACTIVE and CANCEL.
        myFragmentStatePagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager(), new ArrayList<MyFragmentStatePagerAdapter.Creator>() {{
            add(new MyFragmentStatePagerAdapter.Creator("待审核") {
                @Override
                public Fragment create() {
                    HostOrderListFragment fragment = HostOrderListFragment_.builder().type(HostOrderListFragment.ORDER_TYPE.PADDING).build();
                    mFragList.add(fragment);
                    return fragment;
                }
            });
            add(new MyFragmentStatePagerAdapter.Creator("进行中") {
                @Override
                public Fragment create() {
                    HostOrderListFragment fragment = HostOrderListFragment_.builder().type(HostOrderListFragment.ORDER_TYPE.ACTIVE).build();
                    mFragList.add(fragment);
                    return fragment;
                }
            });
            add(new MyFragmentStatePagerAdapter.Creator("已完成") {
                @Override
                public Fragment create() {
                    HostOrderListFragment fragment = HostOrderListFragment_.builder().type(HostOrderListFragment.ORDER_TYPE.CANCEL).build();
                    mFragList.add(fragment);
                    return fragment;
                }
            });
        }});
        viewPager.setAdapter(myFragmentStatePagerAdapter);
        tabView.setupWithViewPager(viewPager);
        // With three pages, a limit of 2 keeps every page alive whichever one is selected, so all
        // three lists are created and keep their loaded data.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void receiveDyingMessage(FragmentBase from, Bundle bundle) {
        super.receiveDyingMessage(from, bundle);
        // A missing key defaults to false, so only an explicit needReload of true triggers the
        // reload.
        if(bundle.getBoolean("needReload",false)){
            for(HostOrderListFragment frag:mFragList){
                frag.reLoadList();
            }
        }
    }

    @Override
    protected String getActionTitle() {
        return "我的货源";
    }
}
