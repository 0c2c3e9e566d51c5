// Stand-in for RongCloud IMLib's Group (not served): a chat group's id, name and picture.
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
    private final String mId;
    private final String mName;
    private final Uri mPortraitUri;

    public Group(String id, String name, Uri portraitUri) {
        mId = id;
        mName = name;
        mPortraitUri = portraitUri;
    }
}
