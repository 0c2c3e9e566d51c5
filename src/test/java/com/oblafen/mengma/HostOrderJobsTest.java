package com.oblafen.mengma;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.oblafen.mengma.common.fragment.MultImageFragment;
import com.oblafen.mengma.common.fragment.TradeListFragment;
import com.oblafen.mengma.driver.DriverGoodsLoadFragment;
import com.oblafen.mengma.host.HostDriverDetailFragment;
import com.oblafen.mengma.host.HostDriverListFragment;
import com.oblafen.mengma.host.HostDriverMapFragment;
import com.oblafen.mengma.host.HostHomeFragment;
import com.oblafen.mengma.host.HostOrderDetailedFragment;
import com.oblafen.mengma.host.HostOrderTabFragment;
import com.oblafen.mengma.host.HostShipmentBatchListFragment;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.photo.PhotoTools;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.service.models.PushGoodsListResponse;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.service.requests.TransportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.texts;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static com.oblafen.mengma.HostJobsTest.RND;
import static com.oblafen.mengma.HostJobsTest.asDriver;
import static com.oblafen.mengma.HostJobsTest.back;
import static com.oblafen.mengma.HostJobsTest.kvl;
import static com.oblafen.mengma.HostJobsTest.newDriver;
import static com.oblafen.mengma.HostJobsTest.newHost;
import static com.oblafen.mengma.HostJobsTest.pickPlus;
import static com.oblafen.mengma.HostJobsTest.row;
import static com.oblafen.mengma.HostJobsTest.toast;
import static com.oblafen.mengma.HostJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostOrderJobsTest {

    /** A shipment Hangzhou → Shanghai at 100 元/吨, one dated batch per weight. */
    static GoodsInfo goods(String street, int... weights) {
        GoodsInfo g = new GoodsInfo();
        g.from_city = 3301;
        g.from_district = 330106;
        g.from_address = street;
        g.to_city = 3101;
        g.to_district = 310104;
        g.to_address = "漕溪路1号";
        g.goods_type = "1";
        g.goods_unit = "1";
        g.goods_unit_name = "吨";
        g.car_type = "1";
        g.car_length = "2";
        g.car_load = "20";
        g.vehicle_condition = "1";
        g.prepayment_type = "4";
        g.use_time = "3";
        g.goods_price = "100";
        g.goods_single_price = "3000";
        g.loss_threshold = "1";
        g.driver_report = "0";
        g.load_contact = "13900000001";
        g.unload_contact = "13900000002";
        g.partner_id = "0";
        for (int w : weights) {
            GoodsInfo.Batch b = new GoodsInfo.Batch(0, "吨");
            if (g.batchList.isEmpty()) {
                b.setInitDate();
            } else {
                b.setInitDate(g.batchList.get(g.batchList.size() - 1).startDate);
            }
            b.goods_weight = w;
            g.goods_weight += w;
            g.batchList.add(b);
        }
        return g;
    }

    /** Publishes through the app's request under the host session; returns the goods' batches. */
    static List<BatchItem.BatchInfo> publish(GoodsInfo g) throws Exception {
        String id = AppHost.call(new TransportService.addGoods(g)).goods_order_id;
        PushGoodsListResponse list = AppHost.call(new TransportService.goodsList("1", 100, 0));
        for (BatchItem item : list.data) {
            if (item.id.equals(id)) {
                return item.batch;
            }
        }
        throw new AssertionError("goods " + id + " not listed");
    }

    /** A driver who has taken and paid for weight of the batch; returns {connectId, uid, mobile, order}. */
    static String[] driverOrder(String batchId, String weight) throws Exception {
        String[] d = newDriver();
        String order = asDriver(d, new OrderService.create(batchId, weight)).order_name;
        asDriver(d, new OrderService.orderPayed(order));
        return new String[]{d[0], d[1], d[2], order};
    }

    static List<TransportItem> driverSees(String[] driver, String street) throws Exception {
        List<TransportItem> out = new ArrayList<>();
        List<TransportItem> all = asDriver(driver, new TransportService.search("3301", "3101", "", "0", "", 1000, 0)).data;
        for (TransportItem t : all == null ? new ArrayList<TransportItem>() : all) {
            if (street.equals(t.from_address)) {
                out.add(t);
            }
        }
        return out;
    }

    /** Launches into the host home and opens the list of one status tab (0 待审核, 1 进行中, 2 已完成). */
    static ListView myShipments(MainActivity a, int tab) {
        waitFor(() -> top(a) instanceof HostHomeFragment, 10000);
        click(view(a, R.id.enterOrderList));
        waitFor(() -> top(a) instanceof HostOrderTabFragment, 5000);
        return tabList(a, tab);
    }

    static ListView tabList(MainActivity a, int tab) {
        ViewPager pager = view(a, R.id.viewPager);
        ((TabLayout) view(a, R.id.tabView)).getTabAt(tab).select();
        waitFor(() -> pager.getCurrentItem() == tab, 5000);
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, tab);
        waitFor(() -> page.getView() != null, 5000);
        return page.getView().findViewById(R.id.lvList);
    }

    static String street() {
        return "文三路" + RND.nextInt(1000000) + "号";
    }

    /** Opens the driver list of the first batch of the only active shipment. */
    static void openDriverList(MainActivity a) {
        View goods = row(myShipments(a, 1), 1, 0);
        click(row((ListView) goods.findViewById(R.id.lvSubItemList), 2, 0));
        waitFor(() -> top(a) instanceof HostDriverListFragment && view(a, R.id.llBottom).getVisibility() == View.VISIBLE, 5000);
    }

    /** Answers the photo dialog and the camera as PhotoViewActivity does: a real JPEG where PhotoTools asked for it. */
    static void takePhoto(MainActivity a) throws Exception {
        click(view(a, R.id.ivUpload));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        File jpeg = new File(viewer.getStringExtra("imgPath"), viewer.getStringExtra("imgName"));
        jpeg.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        PhotoTools.onActivityResult(17, Activity.RESULT_OK, null, a);
    }

    @Test
    public void statusTabsListTheHostsShipmentsWithTheirBatches() throws Exception {
        newHost();
        String active = street(), cancelled = street();
        publish(goods(active, 20, 10));
        List<BatchItem.BatchInfo> gone = publish(goods(cancelled, 5));
        AppHost.call(new TransportService.cancelGoods(gone.get(0).goods_id));
        MainActivity a = AppHost.launch().get();

        View goods = row(myShipments(a, 1), 1, 0);
        waitFor(() -> texts(goods).contains("20/20吨") && texts(goods).contains("10/10吨"), 5000);
        String shown = texts(goods);
        assertTrue(shown, shown.contains("杭州 西湖区 " + active) && shown.contains("上海 徐汇区 漕溪路1号")
                && shown.contains("钢材") && shown.contains("100元/吨"));
        TabLayout tabs = view(a, R.id.tabView);
        assertEquals("待审核 进行中 已完成", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        View done = row(tabList(a, 2), 1, 0);
        waitFor(() -> texts(done).contains("5/5吨"), 5000);
        shown = texts(done);
        assertTrue(shown, shown.contains(cancelled) && shown.contains("5/5吨"));
        waitFor(() -> HostJobsTest.items(tabList(a, 0)) == 0, 5000);
    }

    @Test
    public void activeTabLoadsMoreThanOnePageOfShipments() throws Exception {
        newHost();
        for (int i = 0; i < 21; i++) {
            AppHost.call(new TransportService.addGoods(goods(street(), 1)));
        }
        MainActivity a = AppHost.launch().get();
        ListView list = myShipments(a, 1);
        row(list, 20, 19);
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, x, y - 200, 0));
        waitFor(() -> HostJobsTest.items(list) == 21, 5000);
    }

    @Test
    public void shipmentDetailChangesFreightAndBatchesOrCancelsAsDriversThenSee() throws Exception {
        newHost();
        String street = street();
        publish(goods(street, 20, 10));
        String[] driver = newDriver();
        MainActivity a = AppHost.launch().get();
        click(row(myShipments(a, 1), 1, 0).findViewById(R.id.llTopPlane));
        waitFor(() -> top(a) instanceof HostOrderDetailedFragment, 5000);
        assertEquals("杭州 西湖区 " + street, kvl(a, R.id.kvlStart).getValueText());
        assertEquals("13900000001", kvl(a, R.id.kvlLoadMobile).getValueText());
        assertEquals("13900000002", kvl(a, R.id.kvlReceiveMobile).getValueText());

        click(view(a, R.id.btn_update));
        pickPlus(a, "修改运费");
        type("120");
        waitFor(() -> "修改成功".equals(toast()), 5000);
        assertEquals("120.0 元/吨", kvl(a, R.id.kvlFee).getValueText());
        assertEquals("120", driverSees(driver, street).get(0).goods_price);

        click(view(a, R.id.btn_update));
        pickPlus(a, "修改批次");
        waitFor(() -> top(a) instanceof HostShipmentBatchListFragment, 5000);
        assertEquals("确认修改", ((Button) view(a, R.id.btnSubmit)).getText().toString());
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.kvlNum));
        type("15");
        assertEquals("输入批次过大", toast());
        type("10");
        click(row(a, R.id.lvList, 2, 0).findViewById(R.id.kvlNum));
        type("15");
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.kvlNum));
        type("15");
        click(view(a, R.id.btnSubmit));
        waitFor(() -> top(a) instanceof HostOrderDetailedFragment, 5000);
        List<TransportItem> seen = driverSees(driver, street);
        assertEquals("15 15", seen.get(0).goods_weight + " " + seen.get(1).goods_weight);

        click(view(a, R.id.btn_cancel));
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        waitFor(() -> top(a) instanceof HostOrderTabFragment, 5000);
        assertEquals("货源取消成功", toast());
        assertTrue(driverSees(driver, street).isEmpty());
    }

    @Test
    public void shipmentADriverCarriesOffersNoFreightChangeAndRefusesCancel() throws Exception {
        newHost();
        List<BatchItem.BatchInfo> batches = publish(goods(street(), 20, 10));
        driverOrder(batches.get(0).batch_id, "8");
        MainActivity a = AppHost.launch().get();
        click(row(myShipments(a, 1), 1, 0).findViewById(R.id.llTopPlane));
        waitFor(() -> top(a) instanceof HostOrderDetailedFragment, 5000);

        click(view(a, R.id.btn_update));
        List<String> offered = HostJobsTest.plusItems(a);
        assertTrue(offered.contains("修改批次") && !offered.contains("修改运费"));

        waitFor(() -> top(a) instanceof HostOrderDetailedFragment, 5000);
        click(view(a, R.id.btn_cancel));
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已有司机承运，不能取消该货源"), 5000);
        assertTrue(top(a) instanceof HostOrderDetailedFragment);
    }

    @Test
    public void hostConfirmsLoadingAndUnloadingCallsADriverAndOpensTheBatchChat() throws Exception {
        newHost();
        List<BatchItem.BatchInfo> batches = publish(goods(street(), 20, 10));
        String[] driver = driverOrder(batches.get(0).batch_id, "8");
        MainActivity a = AppHost.launch().get();
        openDriverList(a);
        View row = row(a, R.id.lvList, 1, 0);
        String shown = texts(row.findViewById(R.id.llTopPart));
        assertTrue(shown, shown.contains(driver[2]) && shown.contains("8吨") && shown.contains("待装货"));
        assertEquals(View.GONE, row.findViewById(R.id.btnUnload).getVisibility());

        click(row.findViewById(R.id.btnCall));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确认联系司机吗?"));
        click(((android.support.v7.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE));
        assertEquals("tel:" + driver[2], shadowOf(a).getNextStartedActivity().getDataString());

        shadowOf(a).clickMenuItem(R.id.actionChat);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        String chat = shadowOf(a).getNextStartedActivity().getDataString();
        assertTrue(chat, chat.startsWith("rong://com.oblafen.mengma/conversation/group?targetId="));

        click(row.findViewById(R.id.btnLoad));
        waitFor(() -> top(a) instanceof DriverGoodsLoadFragment, 5000);
        click(view(a, R.id.btnUpload));
        assertEquals("请输入装车数量", toast());
        ((EditText) view(a, R.id.metWeight)).setText("8");
        click(view(a, R.id.btnUpload));
        assertEquals("请上传装/卸车单据", toast());
        takePhoto(a);
        click(view(a, R.id.btnUpload));
        waitFor(() -> top(a) instanceof HostDriverListFragment, 5000);
        waitFor(() -> texts(row(a, R.id.lvList, 1, 0)).contains("装货已确认"), 5000);

        click(row(a, R.id.lvList, 1, 0).findViewById(R.id.btnUnload));
        waitFor(() -> top(a) instanceof DriverGoodsLoadFragment, 5000);
        ((EditText) view(a, R.id.metWeight)).setText("8");
        takePhoto(a);
        click(view(a, R.id.btnUpload));
        waitFor(() -> top(a) instanceof HostDriverListFragment, 5000);
        waitFor(() -> texts(row(a, R.id.lvList, 1, 0)).contains("已完成"), 5000);
    }

    @Test
    public void hostFollowsADriverOnTheMapToItsWaybillReceiptsAndStatement() throws Exception {
        newHost();
        List<BatchItem.BatchInfo> batches = publish(goods(street(), 20, 10));
        String[] driver = driverOrder(batches.get(0).batch_id, "8");
        asDriver(driver, new MemberService.uploadLocation("120.15", "30.28"));
        File receipt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", receipt);
        AppHost.call(new OrderService.upLoadPic(driver[3], "8", "1", receipt.getPath()));
        MainActivity a = AppHost.launch().get();
        openDriverList(a);
        click(view(a, R.id.btnCheckLoaction));
        waitFor(() -> top(a) instanceof HostDriverMapFragment, 5000);

        MapView mapView = view(a, R.id.bmapView);
        Marker car = null;
        for (Object o : (List<?>) field(mapView.getMap(), "mOverlays")) {
            if (o instanceof Marker && "driver".equals(((Marker) o).getExtraInfo().getString("Type"))) {
                car = (Marker) o;
            }
        }
        assertEquals(30.28, car.getPosition().latitude, 1e-9);
        assertEquals(120.15, car.getPosition().longitude, 1e-9);
        ((BaiduMap.OnMarkerClickListener) field(mapView.getMap(), "mOnMarkerClickListener")).onMarkerClick(car);
        Button popup = HostJobsTest.find(mapView, Button.class);
        assertEquals(driver[2] + "\n点击查看详情", popup.getText().toString());
        click(popup);
        waitFor(() -> top(a) instanceof HostDriverDetailFragment, 5000);
        assertEquals(driver[2], ((android.widget.TextView) view(a, R.id.tvMobile)).getText().toString());
        assertEquals("装货已确认", kvl(a, R.id.kvlStatus).getValueText());
        assertEquals("8吨", kvl(a, R.id.kvlWeight).getValueText());
        assertEquals("暂无数据", kvl(a, R.id.kvlUnload).getValueText());

        click(view(a, R.id.llCall));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认联系司机吗?"));
        click(view(a, R.id.kvlUnloadPic));
        assertEquals("暂无卸车凭证", toast());
        click(view(a, R.id.kvlWeightPic));
        waitFor(() -> top(a) instanceof MultImageFragment, 5000);
        waitFor(() -> texts(top(a).getView()).contains("装车8吨"), 5000);
        back(a);
        waitFor(() -> top(a) instanceof HostDriverDetailFragment, 5000);
        click(view(a, R.id.kvlUpdate));
        waitFor(() -> top(a) instanceof TradeListFragment, 5000);
        assertTrue(texts(row(a, R.id.listView, 1, 0)).contains("信息费"));
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
