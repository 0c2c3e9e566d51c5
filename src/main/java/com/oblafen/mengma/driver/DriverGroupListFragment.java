/*
 * Lists the current user's IM group chats and opens a RongIM group chat when a row is tapped.
 * `init` builds the adapter, wires the row click, requests the group list and registers an
 * unread-count listener for group conversations. A tap first requests that group's member info
 * and, if any comes back, installs a RongIM user info provider built from it, so the chat can show
 * members' names and avatars. The chat is opened whether that request succeeds or fails. The group
 * list reaches the adapter through `loadData`, which runs on the UI thread.
 */
package com.oblafen.mengma.driver;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.driver.view.GroupChatItemView;
import com.oblafen.mengma.driver.view.GroupChatItemView_;
import com.oblafen.mengma.service.models.ImGroupResponse;
import com.oblafen.mengma.service.models.ImGroupUserResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;
import com.octo.android.robospice.persistence.exception.SpiceException;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.group_list_frag)
public class DriverGroupListFragment extends FragmentBase {
    @ViewById
    View llLoading;
    @ViewById
    ListView lvList;
    @ViewById
    View llEmpty;

    MyListViewAdapter<ImGroupResponse.ImGroup, GroupChatItemView> mAdapter;

    @AfterViews
    void init() {
        // The adapter only needs a factory for row views; `GroupChatItemView_` is the subclass
        // AndroidAnnotations generates, and its `build` creates and inflates one.
        mAdapter = new MyListViewAdapter<ImGroupResponse.ImGroup, GroupChatItemView>(getActivity()) {
            @Override
            protected GroupChatItemView build(Context context) {
                return GroupChatItemView_.build(context);
            }


        };
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked group is read back from the adapter through `parent`, so `position`
                // maps straight to a list entry.
                final ImGroupResponse.ImGroup im = (ImGroupResponse.ImGroup) parent.getItemAtPosition(position);
                postReq(new MemberService.getIMGroupUserInfo(im.group_id), new BaseRequestListener<ImGroupUserResponse>() {
                    @Override
                    public void onSuccess(final ImGroupUserResponse resp) {
                        // The provider is replaced only when the response carries members; with an
                        // empty or missing list, any provider set earlier stays in place.
                        if (Tool.isEffective(resp.getData())) {
                            // The provider closes over `resp` and scans its members one by one; a
                            // `userId` not in this group's list gets null. The `true` argument
                            // asks RongIM to cache the returned user info.
                            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                @Override
                                public UserInfo getUserInfo(String userId) {
                                    for (ImGroupUserResponse.DataEntity item : resp.getData()) {
                                        if (item.getUserId().equals(userId)) {
                                            return new UserInfo(item.getUserId(), item.getUserName(), Uri.parse(item.getUserAvatar()));
                                        }
                                    }
                                    return null;
                                }
                            }, true);
                        }
                        // `RongIM.getInstance()` is checked for null before the chat is started.
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startGroupChat(getActivity(), im.group_id, im.group_name);
                        }
                    }

                    @Override
                    public void onFailed(SpiceException spiceException) {
                        // After the base failure handling runs, the chat still opens, just without
                        // a provider built from this group's members.
                        super.onFailed(spiceException);
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startGroupChat(getActivity(), im.group_id, im.group_name);
                        }
                    }
                });
            }
        });
        // The adapter is attached before any data arrives, so the list stays blank until
        // `loadData` fills it.
        lvList.setAdapter(mAdapter);

        postReq(new MemberService.getIMGroupList(), new BaseRequestListener<ImGroupResponse>() {
            @Override
            public void onSuccess(ImGroupResponse resp) {
                loadData(resp);
            }
        });

        RongIM.getInstance().enableUnreadMessageIcon(true);
        // Only the new unread count for `GROUP` conversations is logged; nothing in the UI
        // changes.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int count) {
                LogUtil.loge("unread" + count);
            }
        }, Conversation.ConversationType.GROUP);
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    @Override
    protected String getActionTitle() {
        return ("群聊列表");
    }

    /**
     * The request callback is moved onto the UI thread, and the call is dropped if the fragment's
     * view is already gone. The empty view is set only after data arrives, so the placeholder does
     * not show while loading.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData(ImGroupResponse resp) {
        mAdapter.updateList(resp.data);
        lvList.setEmptyView(llEmpty);
    }
}
