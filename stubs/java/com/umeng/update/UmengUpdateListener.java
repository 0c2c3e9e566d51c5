// Stand-in for Umeng update's UmengUpdateListener (not available).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
