/*
 * Shows a grid of fixed place categories and opens the driver map for the one tapped. The adapter
 * creates each cell as a generated ToolsItemView, and a tap reads that cell's ToolsItem and passes
 * its text to RouteTo.driverMap.
 */
package com.oblafen.mengma.driver;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.driver.models.ToolsItem;
import com.oblafen.mengma.driver.view.ToolsItemView;
import com.oblafen.mengma.driver.view.ToolsItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_map_tools_frag)
public class DriverMapToolsFragment extends FragmentBase {

    @ViewById
    GridView gvToolbar;
    @ViewById
    View llLoading;

    private MyListViewAdapter<ToolsItem, ToolsItemView> mAdapter;

    @AfterViews
    void init() {
        // Item views are built through the generated ToolsItemView_ subclass.
        mAdapter = new MyListViewAdapter<ToolsItem, ToolsItemView>(getActivity()) {
            @Override
            protected ToolsItemView build(Context context) {
                return ToolsItemView_.build(context);
            }
        };
        gvToolbar.setAdapter(mAdapter);
        gvToolbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the tapped item through the adapter view.
                ToolsItem item = (ToolsItem) adapterView.getItemAtPosition(i);
                RouteTo.driverMap(DriverMapToolsFragment.this, item.text);
            }
        });

        // Nine entries, one icon and one label each; their order here is their order in the grid.
        List<ToolsItem> mlist = new ArrayList<>();
        mlist.add(new ToolsItem(R.drawable.gas_station, "加油站"));
        mlist.add(new ToolsItem(R.drawable.car_fixing, "汽车维修"));
        mlist.add(new ToolsItem(R.drawable.parking, "停车场"));
        mlist.add(new ToolsItem(R.drawable.food, "餐饮"));
        mlist.add(new ToolsItem(R.drawable.services, "服务区"));
        mlist.add(new ToolsItem(R.drawable.bank, "银行"));
        mlist.add(new ToolsItem(R.drawable.supermarket, "超市"));
        mlist.add(new ToolsItem(R.drawable.massage, "按摩"));
        mlist.add(new ToolsItem(R.drawable.logistics, "物流园区"));

        // Items are added after the click listener is in place.
        mAdapter.addAll(mlist);
    }

    @Override
    protected String getActionTitle() {
        return "百宝箱";
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
