// Stand-in for RongCloud IMLib's UserInfo (not served): a chat user's id, name and avatar.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String mUserId;
    private final String mName;
    private final Uri mPortraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        mUserId = userId;
        mName = name;
        mPortraitUri = portraitUri;
    }
}
