// Stand-in for the Baidu Map SDK's PoiResult (not served): the places a search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> mAllPoi = new ArrayList<>();

    public List<PoiInfo> getAllPoi() {
        return mAllPoi;
    }
}
