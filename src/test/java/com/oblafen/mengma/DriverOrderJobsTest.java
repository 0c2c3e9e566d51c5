/*
 * Tests the driver's work after an order is taken, each on a fresh host and driver made by
 * users(). The jobs covered are the three order tabs, cancelling, the trade statement, load and
 * unload reports, invitations with voice read-out, map tools and IM groups. publish always runs
 * under the host session and returns the first batch id. order either creates an unpaid order or
 * takes and pays one through AppHost. driverHome then switches to the driver session and launches
 * MainActivity, keeping the controller in app so that pushInvitation can send it new intents.
 * list() reaches into a tab page's fragment for its ListView, so it only works once the tab screen
 * is shown.
 */
package com.oblafen.mengma;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblafen.mengma.common.fragment.TradeListFragment;
import com.oblafen.mengma.driver.ConversationGroupActivity;
import com.oblafen.mengma.driver.DriverGoodsLoadFragment;
import com.oblafen.mengma.driver.DriverGroupListFragment;
import com.oblafen.mengma.driver.DriverHomeFragment;
import com.oblafen.mengma.driver.DriverMapFragment;
import com.oblafen.mengma.driver.DriverMapToolsFragment;
import com.oblafen.mengma.driver.DriverMyOrderTabFragment;
import com.oblafen.mengma.driver.DriverOrderDetailFragment;
import com.oblafen.mengma.driver.DriverPushStorageListFragment;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.service.models.OrderItem;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.service.requests.TransportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static com.oblafen.mengma.AppHost.back;
import static com.oblafen.mengma.AppHost.call;
import static com.oblafen.mengma.AppHost.callAs;
import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.confirm;
import static com.oblafen.mengma.AppHost.items;
import static com.oblafen.mengma.AppHost.lastToast;
import static com.oblafen.mengma.AppHost.row;
import static com.oblafen.mengma.AppHost.screen;
import static com.oblafen.mengma.AppHost.setText;
import static com.oblafen.mengma.AppHost.tap;
import static com.oblafen.mengma.AppHost.texts;
import static com.oblafen.mengma.AppHost.toast;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driver jobs after the order is taken: my orders, load/unload reports, invitations, map tools, IM groups. */
@RunWith(RobolectricTestRunner.class)
public class DriverOrderJobsTest {

    private String[] host;
    private String[] driver;
    private ActivityController<MainActivity_> app;

    /** 6: the three tabs list the orders, cancel drops the unpaid one, detail shows the trade statement. */
    @Test
    public void myOrdersTabsCancelAndDetailWithTradeStatement() throws Exception {
        users();
        // 30 tonnes leave room for two 10-tonne orders. Partner "0" names no driver.
        String batch = publish("0", "0", 30);
        String unpaid = order(batch, "10", false);
        String done = order(batch, "10", true);
        // Only the paid order is finished, so one order lands in each of the open and completed
        // tabs.
        AppHost.finishOrder(host, done, "10");
        MainActivity a = driverHome();

        tap(a, R.id.tvOrder);
        screen(a, DriverMyOrderTabFragment.class);
        ViewPager pager = view(a, R.id.viewPager);
        // texts joins the tab titles with newlines, in tab order.
        assertTrue(texts(view(a, R.id.tabView)).contains("进行中运单\n已完成运单\n已取消运单"));
        ListView open = list(pager, 0), completed = list(pager, 1), cancelled = list(pager, 2);
        // The cancelled tab has no rows. Its empty view being set marks that its load has
        // finished.
        waitFor(() -> items(open) == 1 && items(completed) == 1 && cancelled.getEmptyView() != null, 5000);
        // The first item after the headers is the unpaid order, shown as 待支付.
        assertEquals(unpaid, ((OrderItem) open.getItemAtPosition(open.getHeaderViewsCount())).order_name);
        assertTrue(texts(row(open, 1, 0)).contains("待支付"));
        assertTrue(texts(row(completed, 1, 0)).contains("已完成"));
        assertEquals(0, items(cancelled));

        click(row(open, 1, 0).findViewById(R.id.btnCancel));
        // Cancelling asks for confirmation in a dialog, and confirm accepts it.
        confirm();
        waitFor(() -> "取消成功".equals(lastToast()) && open.getEmptyView() != null, 5000);
        waitFor(() -> items(open) == 0, 5000);
        // Status 2 lists cancelled orders on the server, and the unpaid order now leads that list.
        assertEquals(unpaid, call(new OrderService.orderList(2, 20, 0)).data.get(0).order_name);

        row(completed, 1, 0).performClick();
        waitFor(() -> top(a) instanceof DriverOrderDetailFragment && texts(top(a).getView()).contains("10吨"), 5000);
        assertTrue(texts(top(a).getView()).contains("已完成"));
        tap(a, R.id.kvlTrade);
        waitFor(() -> top(a) instanceof TradeListFragment
                && items(view(a, R.id.listView)) == 2, 5000);
        String trades = texts(top(a).getView());
        // The statement holds two trades: the 20.00 information fee paid, and the freight of 10 t
        // × 200元 = 2000.00 received.
        assertTrue(trades, trades.contains("-20.00") && trades.contains("信息费")
                && trades.contains("+2000.00") && trades.contains("运费结算"));
    }

    /** 7: loading and unloading reports with quantity and photo move the order, as the host sees it. */
    @Test
    public void loadAndUnloadReportsMoveTheOrderForTheHost() throws Exception {
        users();
        // Reports are enabled for these goods (driver_report "1") and no partner is named. The 20
        // tonnes are then taken in full.
        String batch = publish("1", "0", 20);
        String name = order(batch, "20", true);
        MainActivity a = driverHome();

        // The load report gives 19 of the 20 tonnes, and the host then sees 19 and status "2".
        report(a, R.id.btnConfirm, "19");
        ListView orders = list(view(a, R.id.viewPager), 0);
        waitFor(() -> items(orders) == 1 && texts(row(orders, 1, 0)).contains("司机已装货"), 5000);
        TransportItem.OrderInfo seen = callAs(1, host, new TransportService.batchInfo(batch, "1")).data.order_info.get(0);
        assertEquals("2", seen.order_status);
        assertEquals("19", seen.load_goods_num);
        // The photo URL is checked for its server path, not its exact name.
        assertTrue(seen.load_goods_pic.contains("/files/"));

        // The host's own upload call comes between the two driver reports.
        callAs(1, host, new OrderService.upLoadPic(name, "", "1", null));
        back(a, DriverHomeFragment.class);
        report(a, R.id.btnConfirmUnload, "18");
        seen = callAs(1, host, new TransportService.batchInfo(batch, "1")).data.order_info.get(0);
        assertEquals("4", seen.order_status);
        // After unloading, the host sees status "4" and 18 tonnes, one less than loaded.
        assertEquals("18", seen.unload_goods_num);
    }

    /** 7: an empty quantity, then a missing receipt photo, are refused before any request; a photo taken while the screen turns is sent. */
    @Test
    public void loadReportNeedsQuantityThenPhoto() throws Exception {
        users();
        String name = order(publish("1", "0", 20), "20", true);
        MainActivity a = driverHome();
        openOrders(a);
        click(row(list(view(a, R.id.viewPager), 0), 1, 0).findViewById(R.id.btnConfirm));
        screen(a, DriverGoodsLoadFragment.class);

        tap(a, R.id.btnUpload);
        toast("请输入装车数量");
        setText(a, R.id.metWeight, "20");
        tap(a, R.id.btnUpload);
        toast("请上传装/卸车单据");
        // Both refusals happen in the app, and the order is still in status "1" on the server.
        assertEquals("1", call(new OrderService.detail(name)).data.order_status);

        // The extra true argument selects the photo path that the method comment describes.
        AppHost.photo(a, R.id.ivUpload, true);
        tap(a, R.id.btnUpload);
        toast("提交成功");
        screen(a, DriverMyOrderTabFragment.class);
    }

    /** 8: the home badge opens the invitations; a pushed invitation is read out when needTts is on. */
    @Test
    public void invitationsFromBadgeAndVoiceReadOut() throws Exception {
        users();
        // Naming this driver as partner makes the goods an invitation, which lights the home
        // badge.
        publish("0", driver[1], 10);
        MainActivity a = driverHome();
        waitFor(() -> view(a, R.id.ivNewMark).getVisibility() == View.VISIBLE, 5000);
        AppHost.pref().edit().needTts().put(true).apply();

        tap(a, R.id.tvPush);
        waitFor(() -> top(a) instanceof DriverPushStorageListFragment
                && items(view(a, R.id.lvList)) == 1, 5000);
        assertTrue(texts(top(a).getView()).contains("北京 东城区 装货路1号"));
        assertTrue(texts(top(a).getView()).contains("200元/吨"));
        // Opening the invitations clears the badge on home.
        assertEquals(View.GONE, a.findViewById(R.id.ivNewMark).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").isEmpty());

        // The goods id comes from the host's own list, since a push carries the goods id, not the
        // batch id.
        String goods = callAs(1, host, new TransportService.goodsList("1", 20, 0)).data.get(0).getId();
        pushInvitation(a, goods);
        waitFor(() -> !ShadowLog.getLogsForTag("SpeechSynthesizer").isEmpty(), 5000);
        // The spoken text is built from the goods: type, cities, freight per tonne and the batch
        // count.
        assertEquals("新货源邀请 货物:钢材从北京到上海 运费200元每吨 共1个批次",
                ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg);

        AppHost.pref().edit().needTts().put(false).apply();
        pushInvitation(a, goods);
        // With speech off, the second push adds nothing to the one line already logged.
        assertEquals(1, ShadowLog.getLogsForTag("SpeechSynthesizer").size());
    }

    /** 9: the toolbox opens the map for a category; the POI search finds nothing and the app says so. */
    @Test
    public void mapToolsSearchTellsNothingFound() throws Exception {
        users();
        MainActivity a = driverHome();
        tap(a, R.id.tvTools);
        screen(a, DriverMapToolsFragment.class);
        AdapterView<?> grid = view(a, R.id.gvToolbar);
        // The toolbox offers nine categories, and the first three are checked by name.
        assertEquals(9, grid.getCount());
        assertTrue(texts(grid).contains("加油站\n汽车维修\n停车场"));

        // Position 0 is 加油站. The map searches it, finds nothing here, and says so in a toast.
        grid.performItemClick(null, 0, 0);
        waitFor(() -> top(a) instanceof DriverMapFragment
                && "没有检索到附近的加油站".equals(lastToast()), 5000);
        back(a, DriverMapToolsFragment.class);
        // Position 2 is 停车场, and the toast names that category instead.
        grid.performItemClick(null, 2, 2);
        waitFor(() -> top(a) instanceof DriverMapFragment
                && "没有检索到附近的停车场".equals(lastToast()), 5000);
    }

    /** 10: the group list shows the batch group; a tap opens its conversation screen with its title. */
    @Test
    public void groupListOpensGroupConversation() throws Exception {
        users();
        // Taking 5 tonnes, even unpaid, gives the driver the batch's IM group.
        order(publish("0", "0", 10), "5", false);
        MainActivity a = driverHome();
        tap(a, R.id.tvGroup);
        waitFor(() -> top(a) instanceof DriverGroupListFragment
                && items(view(a, R.id.lvList)) == 1, 5000);
        ListView groups = view(a, R.id.lvList);
        String title = call(new MemberService.getIMGroupList()).data.get(0).group_name;
        // The group name starts with the route. The row must show the same name the server
        // returned.
        assertTrue(title, title.startsWith("北京→上海 ") && texts(row(groups, 1, 0)).contains(title));

        // The item position skips the list's headers, like the row read above.
        groups.performItemClick(row(groups, 1, 0), groups.getHeaderViewsCount(), 0);
        Intent[] chat = new Intent[1];
        // A one-slot array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        waitFor(() -> (chat[0] = shadowOf(a).getNextStartedActivity()) != null, 5000);
        // The intent is checked by resolving it through the package manager, not by its component
        // alone.
        assertEquals(ConversationGroupActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(chat[0], 0).activityInfo.name);
        ConversationGroupActivity conversation = Robolectric.buildActivity(ConversationGroupActivity.class, chat[0])
                .setup().get();
        // The conversation screen takes its title from the intent it was started with.
        assertEquals(title, conversation.getSupportActionBar().getTitle());
    }

    // ------------------------------------------------------------------ flows

    /** A host and a driver signed up through the app's own requests. */
    private void users() throws Exception {
        // Both accounts use the same password. Sessions are switched later with session or callAs.
        host = AppHost.newHost("12345678");
        driver = AppHost.newDriver("12345678");
    }

    /** Beijing to Shanghai, steel at 200 yuan a tonne, one batch from tomorrow, as the publish screens build it. */
    private String publish(String driverReport, String partner, double weight) throws Exception {
        GoodsInfo info = new GoodsInfo();
        info.from_city = 1101;
        info.from_district = 110101;
        info.from_address = "装货路1号";
        info.to_city = 3101;
        info.to_district = 310101;
        info.to_address = "卸货路2号";
        info.load_contact = "13800000001";
        info.unload_contact = "13800000002";
        info.goods_type = "1";
        info.car_type = "1";
        info.car_length = "1";
        info.car_load = "10";
        info.goods_unit = "1";
        info.goods_unit_name = "吨";
        info.vehicle_condition = "1";
        // use_time and path_length are fixed here, unlike the Cargo tests, which ask the backend
        // for the route.
        info.use_time = "21";
        info.goods_price = "200";
        info.prepayment_type = "1";
        info.loss_threshold = "1";
        info.goods_single_price = "1000";
        info.driver_report = driverReport;
        info.path_length = "1270";
        info.partner_id = partner;
        // Goods must be published by the host, so the host session is set here whatever the caller
        // left.
        AppHost.session(1, host);
        // One weight means one batch, and its id is returned.
        return AppHost.publish(AppHost.batches(info, weight)).get(0).batch_id;
    }

    private String order(String batch, String weight, boolean paid) throws Exception {
        // The unpaid branch only creates the order as the driver. takeOrder also pays it.
        return paid ? AppHost.takeOrder(driver, batch, weight) : callAs(0, driver, new OrderService.create(batch, weight)).order_name;
    }

    /** The driver's session in prefs; the app's auto-login opens the driver home. */
    private MainActivity driverHome() {
        // The session goes into prefs before launch, since auto-login decides which home opens.
        AppHost.session(0, driver);
        app = AppHost.launchHome();
        return app.get();
    }

    private static void openOrders(MainActivity a) {
        tap(a, R.id.tvOrder);
        // The wait expects exactly one open order, which is what the callers set up.
        waitFor(() -> top(a) instanceof DriverMyOrderTabFragment
                && items(list(view(a, R.id.viewPager), 0)) == 1, 5000);
    }

    /** From my orders, reports loading or unloading of the first open order with a camera photo. */
    private static void report(MainActivity a, int button, String quantity) throws Exception {
        openOrders(a);
        // The button chooses the report: btnConfirm for loading and btnConfirmUnload for
        // unloading.
        click(row(list(view(a, R.id.viewPager), 0), 1, 0).findViewById(button));
        screen(a, DriverGoodsLoadFragment.class);
        setText(a, R.id.metWeight, quantity);
        AppHost.photo(a, R.id.ivUpload);
        tap(a, R.id.btnUpload);
        toast("提交成功");
        screen(a, DriverMyOrderTabFragment.class);
    }

    /** A push for this goods, as the push service hands it to MainActivity. */
    private void pushInvitation(MainActivity a, String goods) {
        // The fragment on top is remembered so the wait needs a newly shown invitation list, not
        // the one already open.
        Fragment before = top(a);
        // The extras service=goodsList and id reach the running MainActivity as a new intent.
        app.newIntent(new Intent(a, MainActivity_.class).putExtra("service", "goodsList").putExtra("id", goods));
        waitFor(() -> top(a) != before && top(a) instanceof DriverPushStorageListFragment
                && items(view(a, R.id.lvList)) == 1, 5000);
    }

    /** The order list on one tab page. */
    private static ListView list(ViewPager pager, int page) {
        // The page's fragment comes from the pager adapter. Its view must already exist, so this
        // is only called after the tab screen is shown.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (ListView) f.getView().findViewById(R.id.lvList);
    }
}
