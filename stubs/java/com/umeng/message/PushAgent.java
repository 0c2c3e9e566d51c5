// Stand-in for Umeng push's PushAgent (the served 6.x API differs): keeps the enabled switch in memory and accepts every alias.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;
    private boolean mEnabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean addAlias(String alias, String aliasType) {
        return true;
    }

    public boolean removeAlias(String alias, String aliasType) {
        return true;
    }
}
