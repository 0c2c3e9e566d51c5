// Stand-in for the Baidu Map SDK's Overlay (not served): the base of everything added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
