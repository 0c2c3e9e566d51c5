/*
 * Shows a map around the device and marks nearby places that match searchKey. init builds a
 * handler and a PoiSearch, has initBaiduMap center the map on the last stored position, then
 * registers the handler with HardWare and starts location. On a fix, onReceiveLocation runs a
 * nearby search, and the search listener places one marker per result. Marker taps and map taps
 * share mSelMarker and the info window: only one marker is highlighted with its name popup at a
 * time, and any tap elsewhere clears it. MapView and PoiSearch are tied to this fragment's
 * lifecycle.
 */
package com.oblafen.mengma.driver;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.oblafen.mengma.MyApplication;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.utils.HardWare;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_map_frag)
public class DriverMapFragment extends FragmentBase {

    /**
     * Keyword for the nearby search, also shown in the tip when nothing is found.
     */
    @FragmentArg
    String searchKey;

    @ViewById
    MapView bmapView;
    @ViewById
    View llLoading;

    /**
     * Set by initBaiduMap and set again in onReceiveLocation; addMarkInfoToMap and moveMapTo do
     * nothing while it is null.
     */
    BaiduMap mBaiduMap;

    /**
     * Receives location messages from HardWare, keyed by this fragment's hashCode.
     */
    Handler mHandler;

    PoiSearch mPoiSearch;

    private InfoWindow mInfoWindow;

    /**
     * Unselected and selected marker icons; highlightSelMaker and cancelSelMarker swap a marker
     * between these two.
     */
    private BitmapDescriptor mBdAddressNor = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_on_black);
    private BitmapDescriptor mBdAddressSel = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_on_white);

    /**
     * The single highlighted marker, or null; cancelSelMarker restores its icon before another can
     * be chosen.
     */
    private Marker mSelMarker;
    /**
     * Each marker placed by addMarkInfoToMap is appended here.
     */
    private List<Marker> mMarkers;

    @AfterViews
    void init() {
        mMarkers = new ArrayList<>();
        // The no-argument Handler binds to the looper of the thread running init, so messages are
        // handled on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case HardWare.MSG_LOCATION:
                            // one-shot location: stop updates and remember the position
                            HardWare.getInstance(MyApplication.getInstance()).stopLocation();
                            BDLocation bdLocation = (BDLocation) msg.obj;
                            onReceiveLocation(bdLocation);
                            // Stored as "lat#lng" only after onReceiveLocation, so the comparison
                            // there sees the previous fix; Tool.splitLng reads this string back.
                            myPref.edit().lastMapLocation().put(bdLocation.getLatitude() + "#" + bdLocation.getLongitude()).apply();
                            break;
                        // A cached position gets the same map update, but location keeps running
                        // and the stored position is not overwritten.
                        case HardWare.MSG_LAST_LOCATION:
                            bdLocation = (BDLocation) msg.obj;
                            onReceiveLocation(bdLocation);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Destroyed in onDestroyView together with the MapView.
        mPoiSearch = PoiSearch.newInstance();

        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult result) {
                LogUtil.loge(result.toString());
                // A null list and an empty list both end in the tip rather than in markers.
                if (result.getAllPoi() != null && result.getAllPoi().size() > 0) {
                    for (PoiInfo mInfo : result.getAllPoi()) {
                        addMarkInfoToMap(mInfo);
                    }
                } else {
                    showTipsInBackground("没有检索到附近的" + searchKey);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                LogUtil.loge(result.toString());
            }
        };
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        initBaiduMap();

        // The handler is registered before location starts, under the same hashCode key.
        HardWare.getInstance(getActivity().getApplicationContext()).registerHandler(mHandler, hashCode());
        HardWare.getInstance(getActivity().getApplicationContext()).startLocation();
    }

    /**
     * The search asks for page 0 with up to 20 places within a 1500 m radius; results arrive later
     * at poiListener, not here.
     */
    private void onReceiveLocation(BDLocation bdLocation) {
        LogUtil.loge("search on location");
        if (mPoiSearch != null) {
            LatLng mLocal = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            mPoiSearch.searchNearby(
                    new PoiNearbySearchOption().location(mLocal).
                            keyword(searchKey).pageCapacity(20).pageNum(0).radius(1500));

            mBaiduMap = bmapView.getMap();

            // Accuracy comes from the fix's radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Zoom is reset to 16 on every fix.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
            // Exact double comparison with the stored fix: if stored "31.2#121.5" equals a fix of
            // 31.2, 121.5, no animation runs, since initBaiduMap already centered there.
            LatLng oldLng = Tool.splitLng(myPref.lastMapLocation().get());
            if (oldLng.latitude != mLocal.latitude || oldLng.longitude != mLocal.longitude) {
                moveMapTo(mLocal);
            }
        }
    }

    /**
     * Configures the map only on the first call, when mBaiduMap is still null and bmapView exists;
     * later calls just return the current map.
     */
    private BaiduMap initBaiduMap() {
        if (mBaiduMap != null) {

        } else {
            if (bmapView != null) {
                mBaiduMap = bmapView.getMap();
            }
            if (mBaiduMap != null) {
                try {
                    mBaiduMap.setMyLocationEnabled(true);

                    // Before any fresh fix, the stored last position supplies both the location
                    // dot and the initial center.
                    LatLng latLng = Tool.splitLng(myPref.lastMapLocation().get());
                    MyLocationData locData = new MyLocationData.Builder()
                            .direction(-1).latitude(latLng.latitude)
                            .longitude(latLng.longitude).build();
                    mBaiduMap.setMyLocationData(locData);


                    moveMapTo(latLng);
                    // NORMAL mode with the default location icon, and direction display off.
                    mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
                    // Clears the old selection first so only this marker is highlighted. The name
                    // popup appears only when the marker carries a non-empty "ResultName".
                    // Returning true consumes the click.
                    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(final Marker marker) {
                            cancelSelMarker();
                            mSelMarker = marker;
                            highLightSelMaker();

                            Bundle bd = marker.getExtraInfo();
                            if (bd != null) {
                                String name = bd.getString("ResultName", "");
                                if (!name.isEmpty()) {
                                    Button button = new Button(getActivity());
                                    button.setBackgroundResource(R.drawable.icon_map_popup);
                                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    button.setText(name);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // From Lollipop on, this removes the button's default
                                        // press and elevation animation.
                                        button.setStateListAnimator(null);
                                    }
                                    // The popup is drawn at the marker's position, offset by -100
                                    // on the y axis.
                                    mInfoWindow = new InfoWindow(button, marker.getPosition(), -100);
                                    mBaiduMap.showInfoWindow(mInfoWindow);
                                    moveMapTo(marker.getPosition());
                                }
                            }
                            return true;
                        }
                    });
                    // A tap on empty map or on a base-map place clears the selection;
                    // onMapPoiClick returns false, so it does not consume the tap.
                    mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            LogUtil.logi("onMapClick :: latLng = " + latLng);
                            cancelSelMarker();
                        }

                        @Override
                        public boolean onMapPoiClick(MapPoi mapPoi) {
                            LogUtil.logi("onMapPoiClick :: mapPoi.getName = " + mapPoi.getName());
                            cancelSelMarker();
                            return false;
                        }
                    });
                    // Double taps are only logged.
                    mBaiduMap.setOnMapDoubleClickListener(
                            new BaiduMap.OnMapDoubleClickListener() {
                                @Override
                                public void onMapDoubleClick(LatLng latLng) {
                                    LogUtil.logi("onMapDoubleClick :: latLng = " + latLng);
                                }
                            });
                } catch (Exception e) {
                }
            }

        }
        return mBaiduMap;
    }

    /**
     * The place name goes into the marker's extras under "ResultName", the key the marker click
     * listener reads; zIndex 9 sets the marker's stacking order.
     */
    private void addMarkInfoToMap(PoiInfo result) {
        if (mBaiduMap == null || result == null) {
            return;
        }
        OverlayOptions options = new MarkerOptions().position(new LatLng(result.location.latitude, result.location.longitude)).icon(mBdAddressNor).zIndex(9).draggable(false);
        Marker marker = (Marker) mBaiduMap.addOverlay(options);
        Bundle bd = new Bundle();
        bd.putString("ResultName", result.name);
        marker.setExtraInfo(bd);
        mMarkers.add(marker);
    }

    /**
     * Animates the center to latlng without changing zoom; a null point or a missing map is
     * ignored.
     */
    private void moveMapTo(LatLng latlng) {
        if (latlng == null || mBaiduMap == null) {
            return;
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
    }

    /**
     * Hides the first ImageView child of the MapView and returns true, or returns false if there
     * is no map or no such child.
     */
    private boolean hideBaiduLogo(MapView mapView) {
        if (mapView == null) {
            return false;
        }
        int count = mapView.getChildCount();
        View child;

        for (int i = 0; i < count; i++) {
            child = mapView.getChildAt(i);
            if (child instanceof ImageView) {
                child.setVisibility(View.INVISIBLE);
                return true;
            }
        }
        return false;
    }

    private void highLightSelMaker() {
        if (mSelMarker != null) {
            mSelMarker.setIcon(mBdAddressSel);
        }
    }

    /**
     * Hides any open info window even when no marker is selected.
     */
    private void cancelSelMarker() {
        if (mBaiduMap != null) {
            mBaiduMap.hideInfoWindow();
        }
        if (mSelMarker != null) {
            mSelMarker.setIcon(mBdAddressNor);
            mSelMarker = null;
        }
    }

    /**
     * MapView and PoiSearch are released here, alongside the onResume and onPause forwarding
     * below. The generated subclass clears bmapView after this returns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bmapView.onDestroy();
        mPoiSearch.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        bmapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    @Override
    protected boolean isShowAction() {
        return false;
    }

    /**
     * Gives FragmentBase this layout's loading view.
     */
    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
