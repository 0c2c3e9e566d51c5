/*
 * Runs host scenarios under Robolectric for shipments that already exist: the status tabs and
 * their paging, changing freight and batches or cancelling from the detail screen and what drivers
 * then see, and following a driver through loading, unloading, the map, receipts and a statement.
 * Shipments are built by goods, which fills one fixed GoodsInfo and lets AppHost.batches attach
 * one batch per weight; the result is then sent with publish or addGoods. Drivers come from
 * newDriver and driverOrder, all before launchHome, so the data exists when the first screen
 * loads. Each test installs a new host session first, so lists hold only that test's shipments.
 * myShipments and openDriverList do the navigation, while scrollCheckingBatches and wrongCards
 * check that reused cards show their own batch rows.
 */
package com.oblafen.mengma;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.oblafen.mengma.common.fragment.MultImageFragment;
import com.oblafen.mengma.common.fragment.TradeListFragment;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.driver.DriverGoodsLoadFragment;
import com.oblafen.mengma.host.HostDriverDetailFragment;
import com.oblafen.mengma.host.HostDriverListFragment;
import com.oblafen.mengma.host.HostDriverMapFragment;
import com.oblafen.mengma.host.HostOrderDetailedFragment;
import com.oblafen.mengma.host.HostOrderTabFragment;
import com.oblafen.mengma.host.HostShipmentBatchListFragment;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.service.requests.TransportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.oblafen.mengma.AppHost.back;
import static com.oblafen.mengma.AppHost.callAs;
import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.confirm;
import static com.oblafen.mengma.AppHost.dialogText;
import static com.oblafen.mengma.AppHost.driverSees;
import static com.oblafen.mengma.AppHost.find;
import static com.oblafen.mengma.AppHost.items;
import static com.oblafen.mengma.AppHost.kvl;
import static com.oblafen.mengma.AppHost.lastToast;
import static com.oblafen.mengma.AppHost.launchHome;
import static com.oblafen.mengma.AppHost.newDriver;
import static com.oblafen.mengma.AppHost.newHost;
import static com.oblafen.mengma.AppHost.photo;
import static com.oblafen.mengma.AppHost.pickPlus;
import static com.oblafen.mengma.AppHost.plusItems;
import static com.oblafen.mengma.AppHost.publish;
import static com.oblafen.mengma.AppHost.row;
import static com.oblafen.mengma.AppHost.screen;
import static com.oblafen.mengma.AppHost.session;
import static com.oblafen.mengma.AppHost.setText;
import static com.oblafen.mengma.AppHost.tabList;
import static com.oblafen.mengma.AppHost.tap;
import static com.oblafen.mengma.AppHost.texts;
import static com.oblafen.mengma.AppHost.toast;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.type;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostOrderJobsTest {

    /** A shipment Hangzhou → Shanghai at 100 元/吨, one dated batch per weight. */
    private static GoodsInfo goods(String street, double... weights) {
        // The screens later show shipments built here as "杭州 西湖区 " plus the street to "上海 徐汇区
        // 漕溪路1号", with 钢材 as the goods type and the two mobiles as load and unload contacts.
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
        // goods_price is the freight a screen shows as 100元/吨 and a driver's search returns as
        // "100"; changing freight later replaces it.
        g.goods_price = "100";
        g.goods_single_price = "3000";
        g.loss_threshold = "1";
        g.driver_report = "0";
        g.load_contact = "13900000001";
        g.unload_contact = "13900000002";
        g.partner_id = "0";
        // One batch is attached per weight given, e.g. goods(s, 20, 10.5) carries two batches, of
        // 20 and 10.5.
        return AppHost.batches(g, weights);
    }

    /** A driver who has taken and paid for weight of the batch; returns {connectId, uid, mobile, order}. */
    private static String[] driverOrder(String batchId, String weight) throws Exception {
        // newDriver gives connectId, uid and mobile in that order; takeOrder's order id is
        // appended as the fourth element, so tests read the mobile as [2] and the order as [3].
        String[] d = newDriver("password1");
        return new String[]{d[0], d[1], d[2], AppHost.takeOrder(d, batchId, weight)};
    }

    /** Opens the list of one status tab (0 待审核, 1 进行中, 2 已完成) from the host home. */
    private static ListView myShipments(MainActivity a, int tab) {
        tap(a, R.id.enterOrderList);
        screen(a, HostOrderTabFragment.class);
        return tabList(a, tab);
    }

    /** Opens the driver list of the first batch of the only active shipment. */
    private static void openDriverList(MainActivity a) {
        // Takes the first card of the 进行中 tab and then the first row of its nested batch list; the
        // driver list counts as open only once it is on top and its bottom bar has become visible.
        View goods = row(myShipments(a, 1), 1, 0);
        click(row((ListView) goods.findViewById(R.id.lvSubItemList), 2, 0));
        waitFor(() -> top(a) instanceof HostDriverListFragment && view(a, R.id.llBottom).getVisibility() == View.VISIBLE, 5000);
    }

    /**
     * Scrolls the list of shipment cards to its end and back up; at each step every card shown lists its own
     * batches (once their count-up animations have ended).
     */
    private static void scrollCheckingBatches(ListView lv) {
        for (int up = 0; up < 2; up++) {
            // Two passes: the first moves down a third of the list's height per step until it
            // cannot scroll further, the second moves up the same way; a 900 px list steps 300 px
            // at a time.
            int dy = up == 0 ? lv.getHeight() / 3 : -lv.getHeight() / 3;
            while (lv.canScrollList(dy)) {
                lv.scrollListBy(dy);
                // A one-element array lets the lambda keep the last mismatch report; when waitFor
                // times out, its AssertionError is replaced by one carrying that report, so the
                // failure names the wrong cards.
                String[] wrong = {""};
                try {
                    waitFor(() -> (wrong[0] = wrongCards(lv)).isEmpty(), 5000);
                } catch (AssertionError e) {
                    throw new AssertionError(wrong[0]);
                }
            }
        }
    }

    /** For each card shown whose batch rows are not its shipment's: what it should list and what it lists. */
    private static String wrongCards(ListView lv) {
        StringBuilder wrong = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Child i of the list shows the item at the first visible position plus i; items that
            // are not BatchItem are skipped.
            Object item = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
            if (item instanceof BatchItem) {
                StringBuilder want = new StringBuilder(), shown = new StringBuilder();
                for (BatchItem.BatchInfo b : ((BatchItem) item).batch) {
                    // Each expected line is the start date, a space, then surplus/total and the
                    // unit, e.g. a batch with 20 left of 20 吨 reads "<start date> 20/20吨".
                    want.append(b.start_date).append(' ').append(b.surplus_weight).append('/').append(b.goods_weight).append(b.goods_unit_name).append('\n');
                }
                ListView rows = lv.getChildAt(i).findViewById(R.id.lvSubItemList);
                // Only the nested list's attached children are read, so a card must show all of
                // its batch rows at once for the texts to match.
                for (int j = 0; j < rows.getChildCount(); j++) {
                    View row = rows.getChildAt(j);
                    shown.append(((KeyValueLayout) row.findViewById(R.id.kvlStartDate)).getValueText()).append(' ')
                            .append(((KeyValueLayout) row.findViewById(R.id.kvlWeight)).getValueText()).append('\n');
                }
                // An empty result means every card shown matches; scrollCheckingBatches waits
                // until it is empty.
                if (!want.toString().equals(shown.toString())) {
                    wrong.append("wanted\n").append(want).append("shown\n").append(shown);
                }
            }
        }
        return wrong.toString();
    }

    @Test
    public void statusTabsListTheHostsShipmentsWithTheirBatches() throws Exception {
        session(1, newHost("password1"));
        // Two shipments: the active one has batches of 20 and 10.5, the other is cancelled right
        // after publishing and must be listed under 已完成 with its batch at 5/5吨.
        String active = AppHost.street(), cancelled = AppHost.street();
        publish(goods(active, 20, 10.5));
        List<BatchItem.BatchInfo> gone = publish(goods(cancelled, 5));
        AppHost.call(new TransportService.cancelGoods(gone.get(0).goods_id));
        MainActivity a = launchHome().get();

        View goods = row(myShipments(a, 1), 1, 0);
        // The weights are polled because a card's text reaches its final value only once loading
        // and its count-up animations have ended.
        waitFor(() -> texts(goods).contains("20/20吨") && texts(goods).contains("10.5/10.5吨"), 5000);
        String shown = texts(goods);
        assertTrue(shown, shown.contains("杭州 西湖区 " + active) && shown.contains("上海 徐汇区 漕溪路1号")
                && shown.contains("钢材") && shown.contains("100元/吨"));
        TabLayout tabs = view(a, R.id.tabView);
        assertEquals("待审核 进行中 已完成", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        View done = row(tabList(a, 2), 1, 0);
        waitFor(() -> texts(done).contains("5/5吨"), 5000);
        shown = texts(done);
        assertTrue(shown, shown.contains(cancelled) && shown.contains("5/5吨"));
        // The 待审核 tab must end with no items, since neither shipment is awaiting review.
        waitFor(() -> items(tabList(a, 0)) == 0, 5000);
    }

    @Test
    public void activeTabLoadsMoreShipmentsAndEachCardShowsItsOwnBatches() throws Exception {
        session(1, newHost("password1"));
        // Twenty-three shipments, the i-th with batches of i + 1 and 2, so no two cards list the
        // same rows and a card showing another's rows is caught.
        for (int i = 0; i < 23; i++) {
            AppHost.call(new TransportService.addGoods(goods(AppHost.street(), i + 1, 2)));
        }
        MainActivity a = launchHome().get();
        ListView list = myShipments(a, 1);
        row(list, 20, 19);
        // A slow upward drag from 80% of the height, ten moves of 20 px 100 ms apart and a release
        // 200 px above the start, pulls past the end of the list, after which all 23 shipments
        // must be listed.
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, x, y - 200, 0));
        waitFor(() -> items(list) == 23, 5000);
        scrollCheckingBatches(list);
    }

    @Test
    public void shipmentDetailChangesFreightAndBatchesOrCancelsAsDriversThenSee() throws Exception {
        session(1, newHost("password1"));
        // other is published first and street second; the card at index 0 of the two must be the
        // later one, which the start-address check confirms.
        String other = AppHost.street(), street = AppHost.street();
        publish(goods(other, 5));
        publish(goods(street, 20, 10));
        String[] driver = newDriver("password1");
        MainActivity a = launchHome().get();
        click(row(myShipments(a, 1), 2, 0).findViewById(R.id.llTopPlane));
        screen(a, HostOrderDetailedFragment.class);
        assertEquals("杭州 西湖区 " + street, kvl(a, R.id.kvlStart).getValueText());
        assertEquals("13900000001", kvl(a, R.id.kvlLoadMobile).getValueText());
        assertEquals("13900000002", kvl(a, R.id.kvlReceiveMobile).getValueText());

        tap(a, R.id.btn_update);
        // Choosing 修改运费 and typing 120 must change the detail's fee to "120.0 元/吨" and the freight
        // the driver's search returns.
        pickPlus(a, "修改运费");
        type("120");
        toast("修改成功");
        assertEquals("120.0 元/吨", kvl(a, R.id.kvlFee).getValueText());
        assertEquals("120", driverSees(driver, street).get(0).goods_price);

        tap(a, R.id.btn_update);
        pickPlus(a, "修改批次");
        screen(a, HostShipmentBatchListFragment.class);
        // The batch screen opened from the detail labels its submit button 确认修改 instead of
        // starting a new shipment.
        assertEquals("确认修改", ((Button) view(a, R.id.btnSubmit)).getText().toString());
        // The batches are 20 and 10 out of 30: 15 into the second exceeds the 10 free and is
        // refused, so 10 is restored; after the first drops to 15, the second can become 15, and
        // the driver sees 15 and 15.
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.kvlNum));
        type("15");
        assertEquals("输入批次过大", lastToast());
        type("10");
        click(row(a, R.id.lvList, 2, 0).findViewById(R.id.kvlNum));
        type("15");
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.kvlNum));
        type("15");
        tap(a, R.id.btnSubmit);
        screen(a, HostOrderDetailedFragment.class);
        List<TransportItem> seen = driverSees(driver, street);
        assertEquals("15 15", seen.get(0).goods_weight + " " + seen.get(1).goods_weight);

        // Cancelling after confirmation returns to the tab screen with its success toast, and the
        // driver's search for the street then finds nothing.
        tap(a, R.id.btn_cancel);
        confirm();
        screen(a, HostOrderTabFragment.class);
        assertEquals("货源取消成功", lastToast());
        assertTrue(driverSees(driver, street).isEmpty());
        // both reloads (the detail's back and the tab's needReload) have answered: the other shipment is listed once
        AppHost.settle(1000);
        ListView active = tabList(a, 1);
        assertEquals(1, items(active));
        assertTrue(texts(row(active, 1, 0)).contains(other));
    }

    @Test
    public void shipmentADriverCarriesOffersNoFreightChangeAndRefusesCancel() throws Exception {
        session(1, newHost("password1"));
        List<BatchItem.BatchInfo> batches = publish(goods(AppHost.street(), 20, 10));
        // The driver takes 8 of the first batch, which removes the freight change from the menu
        // and makes cancelling refused.
        driverOrder(batches.get(0).batch_id, "8");
        MainActivity a = launchHome().get();
        click(row(myShipments(a, 1), 1, 0).findViewById(R.id.llTopPlane));
        screen(a, HostOrderDetailedFragment.class);

        tap(a, R.id.btn_update);
        // plusItems reads the menu that btn_update opened; 修改批次 must remain and 修改运费 must be
        // absent.
        List<String> offered = plusItems(a);
        assertTrue(offered.contains("修改批次") && !offered.contains("修改运费"));

        screen(a, HostOrderDetailedFragment.class);
        tap(a, R.id.btn_cancel);
        confirm();
        // The confirmed cancel is refused with the already-carried message in a dialog, and the
        // detail screen stays on top.
        waitFor(() -> dialogText().contains("已有司机承运，不能取消该货源"), 5000);
        assertTrue(top(a) instanceof HostOrderDetailedFragment);
    }

    @Test
    public void hostConfirmsLoadingAndUnloadingCallsADriverAndOpensTheBatchChat() throws Exception {
        session(1, newHost("password1"));
        List<BatchItem.BatchInfo> batches = publish(goods(AppHost.street(), 20, 10));
        String[] driver = driverOrder(batches.get(0).batch_id, "8");
        MainActivity a = launchHome().get();
        openDriverList(a);
        View row = row(a, R.id.lvList, 1, 0);
        String shown = texts(row.findViewById(R.id.llTopPart));
        // The driver row must show the driver's mobile, the 8 taken and the waiting-to-load
        // status; the unload button stays hidden until loading is confirmed.
        assertTrue(shown, shown.contains(driver[2]) && shown.contains("8吨") && shown.contains("待装货"));
        assertEquals(View.GONE, row.findViewById(R.id.btnUnload).getVisibility());

        // Calling asks for confirmation first; only after confirming is an activity started for
        // "tel:" plus the driver's mobile.
        click(row.findViewById(R.id.btnCall));
        assertTrue(dialogText().contains("确认联系司机吗?"));
        confirm();
        assertEquals("tel:" + driver[2], shadowOf(a).getNextStartedActivity().getDataString());

        shadowOf(a).clickMenuItem(R.id.actionChat);
        // The chat menu item starts its activity only after an asynchronous step, so the test
        // waits for it; the URI must open a group conversation.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        String chat = shadowOf(a).getNextStartedActivity().getDataString();
        assertTrue(chat, chat.startsWith("rong://com.oblafen.mengma/conversation/group?targetId="));

        // Loading needs a weight and then a receipt photo, each missing one giving its own toast,
        // before upload returns to the driver list with 装货已确认.
        click(row.findViewById(R.id.btnLoad));
        screen(a, DriverGoodsLoadFragment.class);
        tap(a, R.id.btnUpload);
        assertEquals("请输入装车数量", lastToast());
        setText(a, R.id.metWeight, "8");
        tap(a, R.id.btnUpload);
        assertEquals("请上传装/卸车单据", lastToast());
        photo(a, R.id.ivUpload);
        tap(a, R.id.btnUpload);
        screen(a, HostDriverListFragment.class);
        waitFor(() -> texts(row(a, R.id.lvList, 1, 0)).contains("装货已确认"), 5000);

        // Unloading repeats the same form, after which the row's status reads 已完成.
        click(row(a, R.id.lvList, 1, 0).findViewById(R.id.btnUnload));
        screen(a, DriverGoodsLoadFragment.class);
        setText(a, R.id.metWeight, "8");
        photo(a, R.id.ivUpload);
        tap(a, R.id.btnUpload);
        screen(a, HostDriverListFragment.class);
        waitFor(() -> texts(row(a, R.id.lvList, 1, 0)).contains("已完成"), 5000);
    }

    @Test
    public void hostFollowsADriverOnTheMapToItsWaybillReceiptsAndStatement() throws Exception {
        session(1, newHost("password1"));
        List<BatchItem.BatchInfo> batches = publish(goods(AppHost.street(), 20, 10));
        String[] driver = driverOrder(batches.get(0).batch_id, "8");
        // Before launch the driver reports longitude 120.15 and latitude 30.28, and a receipt
        // image for 8 is uploaded against the order id driver[3], so the map and detail screens
        // have data on their first load.
        callAs(0, driver, new MemberService.uploadLocation("120.15", "30.28"));
        AppHost.call(new OrderService.upLoadPic(driver[3], "8", "1", AppHost.jpeg("receipt.jpg").getPath()));
        MainActivity a = launchHome().get();
        openDriverList(a);
        tap(a, R.id.btnCheckLoaction);
        screen(a, HostDriverMapFragment.class);

        MapView mapView = view(a, R.id.bmapView);
        Marker car = null;
        // The map's overlays are read by reflection, and a marker whose extra info Type is
        // "driver" is kept; if several match, the last one wins.
        for (Object o : (List<?>) ReflectionHelpers.getField(mapView.getMap(), "mOverlays")) {
            if (o instanceof Marker && "driver".equals(((Marker) o).getExtraInfo().getString("Type"))) {
                car = (Marker) o;
            }
        }
        assertEquals(30.28, car.getPosition().latitude, 1e-9);
        assertEquals(120.15, car.getPosition().longitude, 1e-9);
        ((BaiduMap.OnMarkerClickListener) ReflectionHelpers.getField(mapView.getMap(), "mOnMarkerClickListener")).onMarkerClick(car);
        Button popup = find(mapView, Button.class);
        assertEquals(driver[2] + "\n点击查看详情", popup.getText().toString());
        click(popup);
        screen(a, HostDriverDetailFragment.class);
        assertEquals(driver[2], ((android.widget.TextView) view(a, R.id.tvMobile)).getText().toString());
        assertEquals("装货已确认", kvl(a, R.id.kvlStatus).getValueText());
        assertEquals("8吨", kvl(a, R.id.kvlWeight).getValueText());
        // No unload was recorded, so the unload field shows 暂无数据 and tapping the unload picture
        // only toasts.
        assertEquals("暂无数据", kvl(a, R.id.kvlUnload).getValueText());

        tap(a, R.id.llCall);
        assertTrue(dialogText().contains("确认联系司机吗?"));
        tap(a, R.id.kvlUnloadPic);
        assertEquals("暂无卸车凭证", lastToast());
        // The load picture opens the image screen, whose text must come to include 装车8吨; the
        // statement entry opens the trade list, whose first row must mention 信息费.
        tap(a, R.id.kvlWeightPic);
        screen(a, MultImageFragment.class);
        waitFor(() -> texts(top(a).getView()).contains("装车8吨"), 5000);
        back(a, HostDriverDetailFragment.class);
        tap(a, R.id.kvlUpdate);
        screen(a, TradeListFragment.class);
        assertTrue(texts(row(a, R.id.listView, 1, 0)).contains("信息费"));
    }
}
