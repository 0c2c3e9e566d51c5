// Stand-in for RongCloud IMLib's RongIMClient (not served): only the connect callback types.
package io.rong.imlib;

public class RongIMClient {

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        UNKNOWN
    }
}
