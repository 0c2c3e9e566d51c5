/*
 * Shows a shipment batch's unloading point, loading point and each driver's reported position as
 * markers on a Baidu map, with a popup for whichever marker is tapped. init takes the batch from
 * the parent fragment and geocodes the destination address. While isStartMark is still false, the
 * geocoder callback treats a result as the unloading point, places it, and only then asks for the
 * loading point, so the two searches always run in that order. Driver markers are placed straight
 * from stored coordinates. Tapping a driver popup destroys the map view and opens the detail
 * screen, and coming back builds a new map view and runs init again.
 */
package com.oblafen.mengma.host;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.driver_map_frag)
public class HostDriverMapFragment extends FragmentBase {

    @ViewById
    FrameLayout llWholeLayout;
    @ViewById
    View llLoading;
    @ViewById
    MapView bmapView;

    BaiduMap mBaiduMap;
    BatchInfoResponse mBatchInfo;
    GeoCoder mSearch;

    /**
     * Marks which geocode result comes next: false while the destination lookup is pending, true
     * once the unloading marker is placed and the origin lookup is issued. It is reset to false
     * before init reruns so both lookups happen again.
     */
    private boolean isStartMark = false;
    /**
     * Collects the loading, unloading and driver markers as they are added; the shown code only
     * appends to it.
     */
    private List<Marker> mMarkers;
    private Marker mSelMarker;
    private InfoWindow mInfoWindow;

    @AfterViews
    void init() {
        // The batch is read from the parent's transfer map under "BatchInfo", and only when the
        // parent is a HostDriverListFragment. The rest of init reads mBatchInfo.data directly, so
        // it expects this to be set.
        if (mFatherFrag != null) {
            if (mFatherFrag instanceof HostDriverListFragment) mBatchInfo = (BatchInfoResponse) mFatherFrag.getmTransferMap().get("BatchInfo");
        }
        // 创建地图
        mMarkers = new ArrayList<>();
        // Re-fetched on every init because after returning from the detail screen bmapView is a
        // newly created MapView.
        mBaiduMap = bmapView.getMap();

        // A new geocoder is created on each init, and its listener does the marker work for both
        // address lookups.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // A missing or failed result is dropped without a marker. If the destination
                // lookup fails, the origin lookup is never started, because that request is only
                // sent from the else branch below.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) return;
                //获取地理编码结果
                if (isStartMark) {
                    // The Name, Info and Type extras set on this marker are what the marker click
                    // listener reads to build its popup.
                    Marker mMarkerS = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_shadow)));
                    Bundle bd = new Bundle();
                    bd.putString("Name", "装车点");
                    bd.putString("Info", mBatchInfo.data.getFromCityName() + " " + mBatchInfo.data.getFromDistrictName() + " " + mBatchInfo.data.getFromAddress());
                    bd.putString("Type", "start");
                    mMarkerS.setExtraInfo(bd);
                    mMarkers.add(mMarkerS);
                    // This result arrives after the destination one, so the map ends up centred on
                    // the loading point.
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
                }
                else {
                    final Marker mMarkerE = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_shadow)));
                    Bundle bd = new Bundle();
                    bd.putString("Name", "卸车点");
                    bd.putString("Info", mBatchInfo.data.getToCityName() + " " + mBatchInfo.data.getToDistrictName() + " " + mBatchInfo.data.getToAddress());
                    bd.putString("Type", "end");
                    mMarkerE.setExtraInfo(bd);
                    mMarkers.add(mMarkerE);
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
                    // The flag is set within the same callback, so the result for this origin
                    // request is handled by the branch above.
                    searchStartLocation(); //搜索始发点
                    isStartMark = true;
                }
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                Button button;

                // Any popup already open is hidden before the tapped marker's popup is built, so
                // at most one popup shows at a time.
                cancelSelMarker();
                mSelMarker = marker;
                highLightSelMaker();
                final Bundle bd = marker.getExtraInfo();
                if (bd != null) {
                    String sTitle = bd.getString("Name", "");
                    // A marker with no Name gets no popup, but the click is still consumed.
                    if (sTitle.isEmpty()) return true;

                    button = new Button(getActivity());
                    button.setBackgroundResource(R.drawable.icon_map_popup);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    button.setGravity(Gravity.CENTER);
                    button.setText(sTitle + "\n" + bd.getString("Info", ""));
                    // Removes the Button's default press-elevation animation on Lollipop and
                    // later, where state list animators exist.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        button.setStateListAnimator(null);
                    }
                    // Only driver markers carry Type "driver", so only their popups respond to
                    // clicks.
                    if (bd.getString("Type", "").equals("driver")) {
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                TransportItem.OrderInfo ordInfo;
                                ordInfo = fetchOrderItem(bd.getString("Order", ""));
                                if (ordInfo != null) {
                                    // The map view is removed and destroyed before leaving. The
                                    // back callback creates a fresh MapView, appends it to the
                                    // layout, resets isStartMark and calls init to rebuild every
                                    // marker and listener.
                                    llWholeLayout.removeView(bmapView);
                                    bmapView.onDestroy();
                                    RouteTo.hostDriverDetail(HostDriverMapFragment.this, ordInfo,
                                            new HostDriverDetailFragment.onBackListener() {
                                                @Override
                                                public void onBack() {
                                                    bmapView = new MapView(getActivity());
                                                    llWholeLayout.addView(bmapView);
                                                    isStartMark = false;
                                                    init();
                                                }
                                    });
                                }
                            }
                        });
                    }

                    LatLng pt = marker.getPosition();
                    // The vertical offset of -100 lifts the popup above the marker point so it
                    // does not cover the icon.
                    mInfoWindow = new InfoWindow(button, pt, -100);
                    mBaiduMap.showInfoWindow(mInfoWindow);

                    moveMapTo(marker.getPosition());
                }
                // Returning true in every branch marks the click as handled by this listener.
                return true;
            }
        });

        searchEndLocation();
        markDriversLocation();
    }

    /**
     * Places a car marker for each order whose driver location has usable coordinates. It tags
     * each marker with the order name so a tap can find the order again.
     */
    private void markDriversLocation() {
        double Longitude, Latitude;

        if (Tool.isEffective(mBatchInfo.data.getOrderInfo())) {
            for(TransportItem.OrderInfo ordInfo:mBatchInfo.data.getOrderInfo()) {
                // Orders whose longitude or latitude is not present are skipped before parsing.
                if (!Tool.isEffective(ordInfo.getDriverLocation().getLongitude(), ordInfo.getDriverLocation().getLatitude())) {
                    continue;
                }
                Longitude = Tool.parseDouble(ordInfo.getDriverLocation().getLongitude());
                Latitude = Tool.parseDouble(ordInfo.getDriverLocation().getLatitude());
                // A coordinate that parses to exactly 0 is also skipped. For example, a driver
                // whose stored latitude is "0" gets no marker.
                if (Longitude == 0 || Latitude == 0) {
                    continue;
                }
                // LatLng takes latitude first, which is why the parsed values are passed in
                // reverse of how they were read.
                Marker driverMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(Latitude, Longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon)));
                Bundle bd = new Bundle();
                bd.putString("Name", ordInfo.getDriverName());
                bd.putString("Info", "点击查看详情");
                bd.putString("Type", "driver");
                bd.putString("Order", ordInfo.getOrderName());
                driverMarker.setExtraInfo(bd);
                mMarkers.add(driverMarker);
            }
        }
    }

    /**
     * The district and street address are joined with no separator for the lookup, unlike the
     * space-separated text shown in the popup.
     */
    private void searchStartLocation() {
        // Geo搜索
        mSearch.geocode(new GeoCodeOption()
                .city(mBatchInfo.data.getFromCityName())
                .address(mBatchInfo.data.getFromDistrictName() + mBatchInfo.data.getFromAddress()));
    }

    private void searchEndLocation() {
        // Geo搜索
        mSearch.geocode(new GeoCodeOption()
                .city(mBatchInfo.data.getToCityName())
                .address(mBatchInfo.data.getToDistrictName() + mBatchInfo.data.getToAddress()));
    }

    /**
     * Animates the map to the point, unlike the immediate setMapStatus jumps in the geocoder
     * callback. It does nothing when either the point or the map is null.
     */
    private void moveMapTo(LatLng latlng) {
        if (latlng != null && mBaiduMap != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        }
    }

    /**
     * Does a linear scan of the batch's orders and returns the first whose name equals orderName.
     * It returns null when there is no order list or no match.
     */
    private TransportItem.OrderInfo fetchOrderItem(String orderName) {
        if (Tool.isEffective(mBatchInfo.data.getOrderInfo())) {
            for(TransportItem.OrderInfo ordInfo:mBatchInfo.data.getOrderInfo()) {
                if (ordInfo.getOrderName().equals(orderName)) return ordInfo;
            }
        }
        return null;
    }

    private void highLightSelMaker() {}

    /**
     * Only hides the info window; mSelMarker keeps its value until the next click replaces it.
     */
    private void cancelSelMarker() {
        if (mBaiduMap != null) {
            // 删除InfoWindow
            mBaiduMap.hideInfoWindow();
        }
    }

    /**
     * Hands back the inherited mDyingMsg as is.
     */
    @Override
    public Bundle dyingMessage() {
        return mDyingMsg;
    }

    @Override
    protected String getActionTitle() {
        return "司机位置";
    }

    //在onDestroy()中执行mapView.onDestroy()，实现地图生命周期管理
    @Override
    public void onDestroy() {
        // Both the map view and the geocoder are released here, whichever map view instance is
        // current at the time.
        super.onDestroy();
        if (bmapView != null) {
            bmapView.onDestroy();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
