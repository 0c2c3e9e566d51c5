// Stand-in for the Baidu Map SDK's SearchResult (not served): the error code every search result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
