/*
 * Lists the goods found by a search and pages through more of them. The first page is handed in
 * through setmDataList before the views exist, and init shows it. Later pages are fetched by
 * reqListData using the search fields in mBirthMsg. Each page goes through loadList, which appends
 * rows and sets the load-more state. Tapping a row's rush action opens batch details for a
 * logged-in user and the login screen otherwise.
 */
package com.oblafen.mengma.driver;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.driver.view.StorageItemView;
import com.oblafen.mengma.driver.view.StorageItemView_;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.models.TransportSearchResponse;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.utils.LogUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 司机中心 - >货源列表
 */
@EFragment(R.layout.storage_list_frag)
public class DriverStorageListFragment extends FragmentBase {

    @ViewById
    View llEmpty;
    @ViewById
    View llLoading;
    @ViewById
    LoadMoreListViewContainer loadMoreListViewContainer;
    @ViewById
    Spinner spinner;
    @ViewById
    Spinner spinner2;
    @ViewById
    Spinner spinner3;
    @ViewById
    ListView lvList;


    private MyListViewAdapter<TransportItem, StorageItemView> myListAdapter;

    /**
     * First page of results supplied from outside. It must be set before init runs; after that it
     * is not read again.
     */
    private List<TransportItem> mDataList;

    /**
     * The handed-in list counts as page 0, so the first load-more request asks for page 1.
     */
    int mPage=0;



    @AfterViews
    void init() {

        myListAdapter = new MyListViewAdapter<TransportItem, StorageItemView>(getActivity()) {

            @Override
            protected StorageItemView build(Context context) {
                final StorageItemView itemView = StorageItemView_.build(context);
                itemView.setmListener(new StorageItemView.OnMyTouchListener() {
                    @Override
                    public void onRush(TransportItem item) {
                        LogUtil.loge("onClick");

                        // checkIsLogin and the login route both use request code 0.
                        if (checkIsLogin(0)) {
                            RouteTo.driverStorageDetails(DriverStorageListFragment.this,item.getBatchId());
                        } else {
                            RouteTo.login(DriverStorageListFragment.this, 0);
                        }

                    }
                });
                return itemView;
            }
        };

        lvList.setAdapter(myListAdapter);
        // Shows the preloaded page right after the adapter is attached. If no list was set, only
        // the empty view is attached.
        loadList(mDataList);


        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                mPage++;
                reqListData();
            }
        });
    }

    void reqListData() {
        // Without mBirthMsg no request is sent, so paging silently stops.
        if (mBirthMsg != null) {

            // Search criteria are read by key from mBirthMsg. The page size 20 here matches the
            // threshold in loadList.
            postReq(new TransportService.search(mBirthMsg.getString("fromCity"), mBirthMsg.getString("toCity"), mBirthMsg.getString("shipCompany"), mBirthMsg.getString("goodType"), mBirthMsg.getString("startDate"), 20, mPage), new BaseRequestListener<TransportSearchResponse>() {
                @Override
                public void onSuccess(TransportSearchResponse resp) {
                    loadList(resp.data);
                }
            });
        }
    }

    /**
     * Call before the fragment's views are built; a later call has no effect on what is shown.
     */
    public void setmDataList(List<TransportItem> mDataList) {
        this.mDataList = mDataList;
    }

    private void loadList( List<TransportItem>  mList) {
        // A null list only sets the empty view and does not call loadMoreFinish, so the load-more
        // state is left unchanged.
        if(mList==null){
            lvList.setEmptyView(llEmpty);
        }else {
            // Same rule as the push list: empty page 0 is reported as empty, under 20 items ends
            // paging, and exactly 20 keeps load-more enabled.
            if (mList.isEmpty() && mPage == 0) {
                loadMoreListViewContainer.loadMoreFinish(true, false);
            } else if (mList.size() < 20) {
                loadMoreListViewContainer.loadMoreFinish(false, false);
            } else {
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
            myListAdapter.addAll(mList);
            lvList.setEmptyView(llEmpty);
        }
    }


    @Override
    protected String getActionTitle() {
        return "搜索到的货源";
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
