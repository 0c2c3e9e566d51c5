// Stand-in for the Baidu Map SDK's GeoCodeResult (not served).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng mLocation;

    public LatLng getLocation() {
        // Always null here.
        return mLocation;
    }
}
