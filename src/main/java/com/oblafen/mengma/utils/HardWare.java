/*
 * Keeps one process-wide LocationClient and relays its fixes to Android Handlers registered under
 * integer keys. Callers get it through getInstance, register a handler, then start and later stop
 * location; each Message carries the BDLocation in obj, so handlers cast msg.obj back to
 * BDLocation. mHandlers and mLastLocation are shared between the location callback and the
 * callers.
 */
package com.oblafen.mengma.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location through the Baidu LocationClient. Every fix goes to all registered handlers as
 * MSG_LOCATION; startLocation first hands them the previous fix, if any, as MSG_LAST_LOCATION.
 */
public class HardWare {
    public static final int MSG_LOCATION = 0xFF0003;
    public static final int MSG_LAST_LOCATION = 0xFF0005;

    private static HardWare instance;

    private final LocationClient mLocationClient;
    /**
     * Keyed by a caller-chosen int; registering again with the same key replaces the earlier
     * handler, so different callers need distinct keys.
     */
    private final Map<Integer, Handler> mHandlers = new HashMap<>();
    /**
     * Updated on every fix and never cleared, so after stopLocation the old fix is still there for
     * the next startLocation.
     */
    private BDLocation mLastLocation;

    private HardWare(Context context) {
        // Built from the application context that getInstance passes in, so the singleton does not
        // hold an Activity.
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mLastLocation = location;
                sendToHandlers(MSG_LOCATION, location);
            }
        });
    }

    /**
     * Only the first call's context builds the client; later calls ignore their context and return
     * the same instance.
     */
    public static synchronized HardWare getInstance(Context context) {
        if (instance == null) {
            instance = new HardWare(context.getApplicationContext());
        }
        return instance;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void startLocation() {
        if (mLastLocation != null) {
            sendToHandlers(MSG_LAST_LOCATION, mLastLocation);
        }
        // The stored fix is sent before the client starts, so handlers see it ahead of any new
        // fix.
        mLocationClient.start();
    }

    public void stopLocation() {
        mLocationClient.stop();
    }

    public void registerHandler(Handler handler, int key) {
        synchronized (mHandlers) {
            mHandlers.put(key, handler);
        }
    }

    public void unRegisterHandler(int key) {
        synchronized (mHandlers) {
            mHandlers.remove(key);
        }
    }

    /**
     * Copies the handlers under the lock and sends outside it, so registering or removing a
     * handler meanwhile cannot disturb the loop and no lock is held while posting.
     */
    private void sendToHandlers(int what, BDLocation location) {
        List<Handler> handlers;
        synchronized (mHandlers) {
            handlers = new ArrayList<>(mHandlers.values());
        }
        for (Handler handler : handlers) {
            // sendToTarget posts each message to its handler's own thread, where handleMessage
            // reads what and obj.
            Message.obtain(handler, what, location).sendToTarget();
        }
    }
}
