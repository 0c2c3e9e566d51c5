// Stand-in for Umeng share's SocializeListeners (not served): only the share result listener, reduced to a status code.
package com.umeng.socialize.controller.listener;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        void onComplete(int status);
    }
}
