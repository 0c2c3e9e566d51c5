/*
 * Fragment for the driver recommend-list layout; it binds a loading view and a list view and gives
 * the loading view to FragmentBase through getLoadingView.
 */
package com.oblafen.mengma.driver;

import android.view.View;
import android.widget.ListView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_recommend_list_frag)
public class DriverRecommendListFragment extends FragmentBase {

    @ViewById
    View llLoading;
    @ViewById
    ListView lvList;

    @AfterViews
    void init() {
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
