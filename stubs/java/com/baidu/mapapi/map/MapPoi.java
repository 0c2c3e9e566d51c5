// Stand-in for the Baidu Map SDK's MapPoi (not served): a named point on the base map.
package com.baidu.mapapi.map;

public class MapPoi {
    private String mName;

    public String getName() {
        // Always null here.
        return mName;
    }
}
