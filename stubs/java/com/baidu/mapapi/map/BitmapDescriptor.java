// Stand-in for the Baidu Map SDK's BitmapDescriptor (not served): only remembers the drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
