// Stand-in for the Baidu Map SDK's PoiInfo (not served): a found place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public LatLng location;
}
