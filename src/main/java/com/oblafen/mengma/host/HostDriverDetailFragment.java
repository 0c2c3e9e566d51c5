/*
 * Shows one driver's transport order: name, plate, phone, loaded and unloaded quantity with unit,
 * time of last location, a status label, the avatar and a map centred on the driver's last
 * position. The order must be handed in through setOrderInfo before the views are bound, because
 * init fills nothing when it is null. Clicks open the proof photos, the trade list, a call prompt,
 * or the load/unload upload screen. A successful upload changes the status text locally and sets
 * needReload, which dyingMessage returns under that key and HostDriverListFragment reads to
 * refetch its batch.
 */
package com.oblafen.mengma.host;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.DisplayImageOptionsConfig;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.driver.DriverGoodsLoadFragment;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.host_driver_detailed_frag)
public class HostDriverDetailFragment extends FragmentBase {
    @ViewById
    CircleImageView civAvatar;
    @ViewById
    TextView tvName, tvCarId, tvMobile;
    @ViewById
    KeyValueLayout kvlWeight, kvlUnload, kvlWeightPic, kvlUnloadPic, kvlUpdate, kvlStatus;
    @ViewById
    MapView mvMap;
    @ViewById
    Button btnUpload;

    /**
     * Taken from mvMap only on the first call to initBaiduMap that finds a usable location; it
     * stays null when there is none.
     */
    BaiduMap mBaiduMap;

    /**
     * The order being shown; set through setOrderInfo, and init leaves every view empty when it is
     * still null at binding time.
     */
    private TransportItem.OrderInfo mOrderInfo;

    private onBackListener mListener;
    /**
     * Becomes true after a load or unload upload succeeds here, so the list that opened this
     * screen knows its data changed.
     */
    private boolean needReload = false;

    @AfterViews
    void init() {
        if (mOrderInfo != null) {
            tvName.setText(mOrderInfo.getDriverName());
            tvCarId.setText(mOrderInfo.getPlateNo());
            tvMobile.setText(mOrderInfo.getDriverMobile());
            // When Tool.isEffective accepts the quantity, the unit name is appended with no space,
            // e.g. "30" and unit "t" gives "30t"; otherwise a no-data placeholder is shown.
            if (Tool.isEffective(mOrderInfo.getLoadGoodsNum()))
                kvlWeight.setValueText(mOrderInfo.getLoadGoodsNum() + mOrderInfo.getGoodsUnitName());
            else
                kvlWeight.setValueText("暂无数据");
            if (Tool.isEffective(mOrderInfo.getUnloadGoodsNum()))
                kvlUnload.setValueText(mOrderInfo.getUnloadGoodsNum() + mOrderInfo.getGoodsUnitName());
            else
                kvlUnload.setValueText("暂无数据");
            // The last-location timestamp is shown as the string it arrives in, with no
            // formatting.
            kvlUpdate.setValueText(mOrderInfo.getDriverLocation().getTime());

            //加载车主头像
            ImageLoader.getInstance().displayImage(
                    mOrderInfo.getDriverAvatar(), civAvatar, DisplayImageOptionsConfig.userface_withcache, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            civAvatar.setBorderWidth(2);
                        }
                    });

            // Order status codes "0" to "7" run from awaiting payment, through loading and
            // unloading and their confirmations, to finished and cancelled; any other code falls
            // to the default label.
            String status = "";
            switch (mOrderInfo.getOrderStatus()) {
                case "0":
                    status = "待支付";
                    break;
                case "1":
                    status = "待装货";
                    break;
                case "2":
                    status = "司机已装货";
                    break;
                case "3":
                    status = "装货已确认";
                    break;
                case "4":
                    status = "司机已卸货";
                    break;
                case "5":
                    status = "卸货已确认";
                    break;
                case "6":
                    status = "已完成";
                    break;
                case "7":
                    status = "已取消";
                    break;
                default:
                    status = "未完成";
                    break;
            }
            kvlStatus.setValueText(status);
            // The load flag is checked first, so when both flags are "1" the button keeps its
            // layout text for load upload; only the unload branch changes the text.
            if (mOrderInfo.getCanReportLoadData().equals("1"))
                btnUpload.setVisibility(View.VISIBLE);
            else if (mOrderInfo.getCanReportUnloadData().equals("1")) {
                btnUpload.setVisibility(View.VISIBLE);
                btnUpload.setText("上传卸车凭证");
            } else btnUpload.setVisibility(View.GONE);

            // The map comes last, so a missing location only adds a background tip and does not
            // affect the text already filled in.
            initBaiduMap();
        }
    }

    /**
     * A location counts as missing when Tool.isEffective rejects the raw latitude/longitude
     * strings, or when either one parses to exactly 0 (e.g. longitude "0"); both cases show the
     * same tip.
     */
    private void initBaiduMap() {
        if (!Tool.isEffective(mOrderInfo.getDriverLocation().getLatitude(), mOrderInfo.getDriverLocation().getLongitude())) {
            showTipsInBackground("该司机还没有位置数据");
        } else {

            double Longitude = Tool.parseDouble(mOrderInfo.getDriverLocation().getLongitude());
            double Latitude = Tool.parseDouble(mOrderInfo.getDriverLocation().getLatitude());
            if (Longitude == 0 || Latitude == 0) {
                showTipsInBackground("该司机还没有位置数据");
            } else {
                // Map setup runs only while mBaiduMap is still null, so later calls do nothing
                // once the map is configured.
                if (mBaiduMap == null) {
                    if (mvMap != null)
                        mBaiduMap = mvMap.getMap();
                    //移动到某经纬度
                    if (mBaiduMap != null) {
                        // The driver's position is fed in as the map's "my location" data, with
                        // direction -1, so the SDK's location dot marks the driver rather than the
                        // phone.
                        mBaiduMap.setMyLocationEnabled(true);
                        LatLng latLng = new LatLng(Latitude, Longitude);
                        MyLocationData locData = new MyLocationData.Builder()
                                .direction(-1).latitude(latLng.latitude)
                                .longitude(latLng.longitude).build();
                        mBaiduMap.setMyLocationData(locData);

                        // Zoom is set to level 16 first, then moveMapTo animates the centre to the
                        // driver; the NORMAL configuration with a null icon keeps the default
                        // marker without following.
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
                        moveMapTo(latLng);
                        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
                    }
                }
            }

        }
    }

    /**
     * Animates the map centre to the given point; does nothing when the point or the map is null.
     */
    private void moveMapTo(LatLng latlng) {
        if (latlng != null && mBaiduMap != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        }
    }

    /**
     * Acts only when the driver's mobile passes Tool.isEffective; the dial happens only after the
     * confirm button, and the cancel listener takes no action.
     */
    @Click(R.id.llCall)
    void call() {
        if (Tool.isEffective(mOrderInfo.getDriverMobile())) {
            showAlertDialog("确认联系司机吗?", "现在联系", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //直接呼叫
                    Tool.call(getActivity(), "tel:" + mOrderInfo.getDriverMobile());
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    /**
     * Builds a one-entry list for the image viewer with keys "remote_url" and "comment" (load
     * prefix plus quantity plus unit, e.g. "30t") and opens it at index 0.
     */
    @Click(R.id.kvlWeightPic)
    void enterUpPic() {
        if (Tool.isEffective(mOrderInfo.getLoadGoodsPic())) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("remote_url", mOrderInfo.getLoadGoodsPic());
            map.put("comment", "装车" + mOrderInfo.getLoadGoodsNum() + mOrderInfo.getGoodsUnitName());
            list.add(map);
            RouteTo.multImageShow(this, list, 0, "装车凭证");
        } else {
            showTips("暂无装车凭证");
        }
    }

    /**
     * Same as enterUpPic but for the unload photo, quantity and title.
     */
    @Click(R.id.kvlUnloadPic)
    void enterDropPic() {
        if (Tool.isEffective(mOrderInfo.getUnloadGoodsPic())) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("remote_url", mOrderInfo.getUnloadGoodsPic());
            map.put("comment", "卸车" + mOrderInfo.getUnloadGoodsNum() + mOrderInfo.getGoodsUnitName());
            list.add(map);
            RouteTo.multImageShow(this, list, 0, "卸车凭证");
        } else {
            showTips("暂无卸车凭证");
        }
    }

    /**
     * Opens the trade list for this order, identified by its order name.
     */
    @Click(R.id.kvlUpdate)
    void enterTrade() {
        if (mOrderInfo != null)
            RouteTo.orderTradeList(this, mOrderInfo.getOrderName());
    }

    /**
     * Uses the same precedence as init: load (type 1) before unload (type 2). On success the
     * button hides and the status label is set locally without a refetch, and needReload is
     * raised.
     */
    @Click(R.id.btnUpload)
    void uploadPic() {
        if (mOrderInfo.getCanReportLoadData().equals("1")) {
            RouteTo.driverGoodsLoad(this, mOrderInfo.getOrderName(), mOrderInfo.getGoodsUnitName(), 1, new DriverGoodsLoadFragment.onBackListener() {
                @Override
                public void onLoadSucc() {
                    showTipsInBackground("装货确认完成");
                    btnUpload.setVisibility(View.GONE);
                    kvlStatus.setValueText("装货已确认");
                    needReload = true;
                }
            });
        } else if (mOrderInfo.getCanReportUnloadData().equals("1")) {
            RouteTo.driverGoodsLoad(this, mOrderInfo.getOrderName(), mOrderInfo.getGoodsUnitName(), 2, new DriverGoodsLoadFragment.onBackListener() {
                @Override
                public void onLoadSucc() {
                    showTipsInBackground("卸货确认完成");
                    btnUpload.setVisibility(View.GONE);
                    kvlStatus.setValueText("卸货已确认");
                    needReload = true;
                }
            });
        }
    }

    @Override
    protected String getActionTitle() {
        return "司机详情";
    }

    public void setOrderInfo(TransportItem.OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    /**
     * Returned when this fragment closes; the "needReload" key is the one
     * HostDriverListFragment.receiveDyingMessage reads.
     */
    @Override
    public Bundle dyingMessage() {
        Bundle bd = new Bundle();
        bd.putBoolean("needReload", needReload);
        return bd;
    }

    /**
     * Notifies the registered listener, if any, then returns true in every case.
     */
    @Override
    public boolean needOnBack() {
        if (mListener != null)
            mListener.onBack();
        return true;
    }

    public void setmListener(onBackListener mListener) {
        this.mListener = mListener;
    }

    public interface onBackListener {
        void onBack();
    }
}
