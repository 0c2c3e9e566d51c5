// Stand-in for the Baidu Map SDK's MapStatusUpdate (not served): a zoom level or a new centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final Float zoom;
    final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
