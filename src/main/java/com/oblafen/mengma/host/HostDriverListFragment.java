/*
 * Lists the orders of one batch, one row per driver, for the batch id passed as a fragment
 * argument. reqListData fetches the batch, fills the adapter and the start/expiry dates, stores
 * the response in mTransferMap under "BatchInfo", and invalidates the options menu. The menu is
 * then rebuilt to show a group-chat action only when the batch reports a group. Row callbacks open
 * the driver detail screen, open the load/unload upload screen and refetch after success, or
 * confirm and dial the driver. A refetch also happens when a closing child fragment reports
 * "needReload".
 */
package com.oblafen.mengma.host;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.driver.DriverGoodsLoadFragment;
import com.oblafen.mengma.host.models.AddressInfo;
import com.oblafen.mengma.host.view.HostDriverItemView;
import com.oblafen.mengma.host.view.HostDriverItemView_;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.ImGroupUserResponse;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.utils.Tool;
import com.octo.android.robospice.persistence.exception.SpiceException;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.host_driver_list_frag)
public class HostDriverListFragment extends FragmentBase {
    /**
     * Batch id from the fragment arguments, sent with every batchInfo request.
     */
    @FragmentArg
    String mBatchId;

    @ViewById
    ListView lvList;

    @ViewById
    View llLoading, llEmpty;
    @ViewById
    Button btnCheckLoaction;
    @ViewById
    KeyValueLayout kvlStartDate, kvlExpiredDate;
    @ViewById
    LinearLayout llBottom;

    /**
     * Its build method creates each row view and wires that row's button callbacks back to this
     * fragment.
     */
    private MyListViewAdapter<TransportItem.OrderInfo, HostDriverItemView> myHeaderAdapter;

    private onBackListener mListener;

    /**
     * Latest batch data, replaced on each successful fetch; while null the options menu stays
     * empty and enterGroupChat does nothing.
     */
    private TransportItem mInfo;

    private String mGroupId = "";

    @AfterViews
    void init() {
        // Each new row view gets its own listener; the callbacks receive the row's order, so one
        // listener type serves every row.
        myHeaderAdapter = new MyListViewAdapter<TransportItem.OrderInfo, HostDriverItemView>(getActivity()) {
            @Override
            protected HostDriverItemView build(Context context) {
                HostDriverItemView view = HostDriverItemView_.build(context);
                view.setmListener(new HostDriverItemView.onButtonClick() {
                    @Override
                    public void onItemClick(TransportItem.OrderInfo item) {
                        RouteTo.hostDriverDetail(HostDriverListFragment.this, item);
                    }

                    @Override
                    public void onConfirmLoadClick(TransportItem.OrderInfo item) {
                        // Type 1 opens load upload; on success the whole batch is fetched again
                        // instead of patching the single row.
                        RouteTo.driverGoodsLoad(HostDriverListFragment.this, item.getOrderName(), item.getGoodsUnitName(), 1, new DriverGoodsLoadFragment.onBackListener() {
                            @Override
                            public void onLoadSucc() {
                                showTipsInBackground("装货确认完成");
                                reqListData();
                            }
                        });
                    }

                    @Override
                    public void onConfirmUnloadClick(TransportItem.OrderInfo item) {
                        // Type 2 opens unload upload, with the same refetch on success.
                        RouteTo.driverGoodsLoad(HostDriverListFragment.this, item.getOrderName(), item.getGoodsUnitName(), 2, new DriverGoodsLoadFragment.onBackListener() {
                            @Override
                            public void onLoadSucc() {
                                showTipsInBackground("卸货确认完成");
                                reqListData();
                            }
                        });
                    }

                    @Override
                    public void onCallClick(final TransportItem.OrderInfo item) {
                        // Dials only after confirmation; the cancel listener takes no action.
                        showAlertDialog("确认联系司机吗?", "现在联系", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //直接呼叫
                                Tool.call(getActivity(), "tel:" + item.getDriverMobile());
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                });
                return view;
            }
        };

        // This only starts the request; rows reach the adapter later, when onSuccess passes them
        // to loadData.
        reqListData();
        lvList.setAdapter(myHeaderAdapter);
    }

    @Override
    protected String getActionTitle() {
        return "司机列表";
    }

    /**
     * The bundle comes from a closing fragment such as HostDriverDetailFragment.dyingMessage; a
     * missing key defaults to false, so no refetch happens then.
     */
    @Override
    public void receiveDyingMessage(FragmentBase from, Bundle bundle) {
        super.receiveDyingMessage(from, bundle);
        if (bundle.getBoolean("needReload", false)) {
            reqListData();
        }
    }

    private void reqListData() {
        // On success mInfo is replaced before invalidateOptionsMenu, so the menu rebuild sees the
        // new group flag.
        postReq(new TransportService.batchInfo(mBatchId, "1"), new BaseRequestListener<BatchInfoResponse>() {

            @Override
            public void onSuccess(BatchInfoResponse resp) {
                mInfo = resp.data;
                loadData(resp.data.getOrderInfo());
                kvlStartDate.setValueText(resp.data.getStartDate());
                kvlExpiredDate.setValueText(resp.data.getExpiredDate());
                //传下去
                mTransferMap.put("BatchInfo", resp);
                //触发onCreateOptionsMenu
                getActivity().invalidateOptionsMenu();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the chat action from being added twice and removes it when the
        // group flag is no longer "1".
        menu.clear();
        if (mInfo != null && mInfo.getHasGroup().equals("1"))
            inflater.inflate(R.menu.menu_group, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // Only the chat action is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.actionChat:
                enterGroupChat();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * Needs a loaded batch whose group flag is "1". Fetches the group members first so chat can
     * show names and avatars, then opens the group chat by its id and name.
     */
    void enterGroupChat() {
        if (mInfo != null && mInfo.getHasGroup().equals("1")) {
            postReq(new MemberService.getIMGroupUserInfo(mInfo.getGroupId()), new BaseRequestListener<ImGroupUserResponse>() {
                @Override
                public void onSuccess(final ImGroupUserResponse resp) {
                    if (Tool.isEffective(resp.getData())) {
                        // The provider does a linear search of the fetched members by userId and
                        // returns null for an id not among them.
                        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                            @Override
                            public UserInfo getUserInfo(String userId) {
                                UserInfo u = null;
                                for (ImGroupUserResponse.DataEntity it : resp.getData()) {
                                    if (it.getUserId().equals(userId)) {
                                        u = new UserInfo(it.getUserId(), it.getUserName(), Uri.parse(it.getUserAvatar()));
                                        break;
                                    }
                                }
                                return u;
                            }
                        }, true);
                    }
                    if (RongIM.getInstance() != null)
                        RongIM.getInstance().startGroupChat(getActivity(), mInfo.getGroupId(), mInfo.getGroupName());
                }


                // A failed member fetch still opens the group chat, only without a new user-info
                // provider.
                @Override
                public void onFailed(SpiceException spiceException) {
                    super.onFailed(spiceException);
                    if (RongIM.getInstance() != null)
                        RongIM.getInstance().startGroupChat(getActivity(), mInfo.getGroupId(), mInfo.getGroupName());
                }
            });
        }
    }

    public void setmListener(onBackListener mListener) {
        this.mListener = mListener;
    }

    public interface onBackListener {
        void onSelect(AddressInfo address);
    }

    /**
     * Runs on the UI thread and is skipped when the view is already destroyed. An empty list hides
     * the bottom bar and leaves the adapter untouched; the empty view is attached on every call.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData(List<TransportItem.OrderInfo> resp) {
        if (Tool.isEffective(resp)) {
            myHeaderAdapter.updateList(resp);
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }
        lvList.setEmptyView(llEmpty);
    }

    /**
     * Supplies llLoading to FragmentBase as this screen's loading indicator.
     */
    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    /**
     * Opens the driver map screen through RouteTo, passing only this fragment.
     */
    @Click(R.id.btnCheckLoaction)
    void enterDriverMap() {
        RouteTo.hostDriverMap(this);
    }
}
