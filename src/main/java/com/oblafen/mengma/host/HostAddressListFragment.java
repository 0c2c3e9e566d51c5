/*
 * Shows the current user's saved addresses and lets the user pick one, delete one, or add one.
 * init builds the adapter whose rows report trash and item clicks, then requests the stored
 * history for myPref's userId; loadData installs the result. mAddressList is the working list
 * shared by every path: a delete or an add changes it, refreshes the adapter from it, and saves
 * the whole list back through ConfigService. Picking a row passes that row's item to mListener and
 * navigates back.
 */
package com.oblafen.mengma.host;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.host.models.AddressInfo;
import com.oblafen.mengma.host.view.HostAddressItemView;
import com.oblafen.mengma.host.view.HostAddressItemView_;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.address_list_frag)
public class HostAddressListFragment extends FragmentBase {

    @ViewById
    ListView lvList;
    @ViewById
    View llEmpty;
    @ViewById
    View llLoading;

    /**
     * Starts as an empty list so that an add works even if the history load returns nothing
     * usable; loadData replaces it with the loaded list.
     */
    private List<AddressInfo> mAddressList = new ArrayList<>();

    @Override
    protected String getActionTitle() {
        return "\u9009\u62e9\u5730\u5740";
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    private MyListViewAdapter<AddressInfo, HostAddressItemView> myHeaderAdapter;

    @AfterViews
    void init() {

        myHeaderAdapter = new MyListViewAdapter<AddressInfo, HostAddressItemView>(getActivity()) {
            @Override
            protected HostAddressItemView build(Context context) {
                // Each row gets its own listener that closes over that row's AddressInfo, so the
                // trash and item callbacks act on the correct entry.
                final HostAddressItemView itemView = HostAddressItemView_.build(context);
                itemView.setmListener(new HostAddressItemView.onClickListener() {

                    @Override
                    public void onTrashClick(final AddressInfo item) {
                        // The negative button's listener is empty, so cancelling only closes the
                        // dialog.
                        showAlertDialog("\u786e\u5b9a\u8981\u5220\u9664\u6539\u5730\u5740\u5417\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal matches via AddressInfo equality and drops the first
                                // match only.
                                mAddressList.remove(item);
                                myHeaderAdapter.updateList(mAddressList);
                                // The screen is refreshed before this save, and the empty
                                // onSuccess means nothing more happens when the save answers.
                                postReq(new ConfigService.saveDbAddressHistory(mAddressList, myPref.userId().get()), new BaseRequestListener<List>() {
                                    @Override
                                    public void onSuccess(List resp) {
                                    }
                                });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }

                    @Override
                    public void onItemClick(AddressInfo item) {
                        if (mListener != null) {
                            mListener.onSelect(item);
                        }
                        // Navigates back after a pick even when no listener is set.
                        getActivity().onBackPressed();
                    }
                });
                return itemView;
            }
        };

        // The adapter is created above before this request, so loadData can update it when the
        // history arrives.
        postReq(new ConfigService.getDbAddressHistory(myPref.userId().get()), new BaseRequestListener<List>() {
            @Override
            public void onSuccess(List resp) {
                loadData(resp);
            }
        });

        lvList.setAdapter(myHeaderAdapter);
    }

    //选中地址后的回调
    private onBackListener mListener;

    public void setmListener(onBackListener mListener) {
        this.mListener = mListener;
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData(List<AddressInfo> resp) {
        if (Tool.isEffective(resp)) {
            // The response list itself becomes the working list, so later adds and deletes change
            // that same object.
            mAddressList = resp;
            myHeaderAdapter.updateList(resp);
        }
        // Attached whether or not the response was usable, so llEmpty shows whenever the list has
        // no rows.
        lvList.setEmptyView(llEmpty);
    }

    @Click(R.id.tvAdd)
    void addAddress() {
        RouteTo.hostAddressAdd(this, new HostAddressAddFragment.onBackListener() {
            @Override
            public void onSelect(AddressInfo info) {
                // The result from the add screen is appended in memory, and then the full list is
                // saved under the current userId.
                mAddressList.add(info);
                myHeaderAdapter.updateList(mAddressList);

                postReq(new ConfigService.saveDbAddressHistory(mAddressList, myPref.userId().get()), new BaseRequestListener<List>() {
                    @Override
                    public void onSuccess(List resp) {
                    }
                });
            }
        });
    }

    //选择地址回调接口
    public interface onBackListener {
        void onSelect(AddressInfo info);
    }
}
