// Stand-in for the Baidu Location SDK's LocationClient (not served): each start() reports one fix, read from the system property "mengma.location" ("lat#lng", default "44.0000#113.0000"), on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        // The option is only stored, unlike the Baidu SDK, which applies its GPS, coordinate type
        // and scan span settings.
        mOption = option;
    }

    public void start() {
        mStarted = true;
        String[] latLng = System.getProperty("mengma.location", "44.0000#113.0000").split("#");
        final BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(latLng[0]));
        location.setLongitude(Double.parseDouble(latLng[1]));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
