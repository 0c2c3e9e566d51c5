// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (not served): decodes nothing, keeps the resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
