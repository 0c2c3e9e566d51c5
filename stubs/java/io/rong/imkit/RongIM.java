// Stand-in for RongCloud IMKit's RongIM (not served): connect() answers success on the main looper; startGroupChat() opens the app's conversation activity through a rong:// intent, as IMKit does.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM sInstance = new RongIM();
    private static Context sContext;
    private static UserInfoProvider sUserInfoProvider;
    private static GroupInfoProvider sGroupInfoProvider;
    private boolean mUnreadMessageIcon;
    private OnReceiveUnreadCountChangedListener mUnreadCountListener;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
        return sInstance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sGroupInfoProvider = provider;
    }

    public void disconnect() {
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("group")
                .appendQueryParameter("targetId", targetGroupId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void enableUnreadMessageIcon(boolean enabled) {
        mUnreadMessageIcon = enabled;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                      Conversation.ConversationType... conversationTypes) {
        mUnreadCountListener = listener;
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }
}
