// Stand-in for the Baidu Map SDK's Marker (not served): a position, an icon and extra info kept in memory.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private Bundle mExtraInfo;

    Marker(MarkerOptions options) {
        mPosition = options.position;
        mIcon = options.icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
