package com.oblafen.mengma;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.oblafen.mengma.photo.PhotoTools;
import com.oblafen.mengma.photo.PhotoViewActivity;
import com.oblafen.mengma.service.framework.RSPostIF;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.models.MailVerifyResponse;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.models.OrderItem;
import com.oblafen.mengma.service.models.RegisterResponse;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import static com.oblafen.mengma.AppHost.call;
import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.texts;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driver jobs after the order is taken: my orders, load/unload reports, invitations, map tools, IM groups. */
@RunWith(RobolectricTestRunner.class)
public class DriverOrderJobsTest {

    private static final Random RND = new Random();

    private String[] host;
    private String[] driver;
    private ActivityController<MainActivity_> app;

    /** 6: the three tabs list the orders, cancel drops the unpaid one, detail shows the trade statement. */
    @Test
    public void myOrdersTabsCancelAndDetailWithTradeStatement() throws Exception {
        users();
        String batch = publish("0", "0", 30);
        String unpaid = order(batch, "10", false);
        String done = order(batch, "10", true);
        asHost(new OrderService.upLoadPic(done, "10", "1", null));
        asHost(new OrderService.upLoadPic(done, "10", "2", null));
        MainActivity a = driverHome();

        click(view(a, R.id.tvOrder));
        waitFor(() -> top(a) instanceof DriverMyOrderTabFragment, 5000);
        ViewPager pager = view(a, R.id.viewPager);
        assertTrue(texts(view(a, R.id.tabView)).contains("进行中运单\n已完成运单\n已取消运单"));
        ListView open = list(pager, 0), completed = list(pager, 1), cancelled = list(pager, 2);
        waitFor(() -> count(open) == 1 && count(completed) == 1 && cancelled.getEmptyView() != null, 5000);
        assertEquals(unpaid, ((OrderItem) open.getItemAtPosition(open.getHeaderViewsCount())).order_name);
        assertTrue(texts(row(open, 0)).contains("待支付"));
        assertTrue(texts(row(completed, 0)).contains("已完成"));
        assertEquals(0, count(cancelled));

        click(row(open, 0).findViewById(R.id.btnCancel));
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && open.getEmptyView() != null, 5000);
        waitFor(() -> count(open) == 0, 5000);
        assertEquals(unpaid, call(new OrderService.orderList(2, 20, 0)).data.get(0).order_name);

        row(completed, 0).performClick();
        waitFor(() -> top(a) instanceof DriverOrderDetailFragment && texts(top(a).getView()).contains("10吨"), 5000);
        assertTrue(texts(top(a).getView()).contains("已完成"));
        click(view(a, R.id.kvlTrade));
        waitFor(() -> top(a) instanceof TradeListFragment
                && count(view(a, R.id.listView)) == 2, 5000);
        String trades = texts(top(a).getView());
        assertTrue(trades, trades.contains("-20.00") && trades.contains("信息费")
                && trades.contains("+2000.00") && trades.contains("运费结算"));
    }

    /** 7: loading and unloading reports with quantity and photo move the order, as the host sees it. */
    @Test
    public void loadAndUnloadReportsMoveTheOrderForTheHost() throws Exception {
        users();
        String batch = publish("1", "0", 20);
        String name = order(batch, "20", true);
        MainActivity a = driverHome();

        report(a, R.id.btnConfirm, "19");
        ListView orders = list(view(a, R.id.viewPager), 0);
        waitFor(() -> count(orders) == 1 && texts(row(orders, 0)).contains("司机已装货"), 5000);
        TransportItem.OrderInfo seen = asHost(new TransportService.batchInfo(batch, "1")).data.order_info.get(0);
        assertEquals("2", seen.order_status);
        assertEquals("19", seen.load_goods_num);
        assertTrue(seen.load_goods_pic.contains("/files/"));

        asHost(new OrderService.upLoadPic(name, "", "1", null));
        a.onBackPressed();
        waitFor(() -> top(a) instanceof DriverHomeFragment, 5000);
        report(a, R.id.btnConfirmUnload, "18");
        seen = asHost(new TransportService.batchInfo(batch, "1")).data.order_info.get(0);
        assertEquals("4", seen.order_status);
        assertEquals("18", seen.unload_goods_num);
    }

    /** 7: an empty quantity, then a missing receipt photo, are refused before any request. */
    @Test
    public void loadReportNeedsQuantityThenPhoto() throws Exception {
        users();
        String name = order(publish("1", "0", 20), "20", true);
        MainActivity a = driverHome();
        openOrders(a);
        click(row(list(view(a, R.id.viewPager), 0), 0).findViewById(R.id.btnConfirm));
        waitFor(() -> top(a) instanceof DriverGoodsLoadFragment, 5000);

        click(view(a, R.id.btnUpload));
        waitFor(() -> "请输入装车数量".equals(ShadowToast.getTextOfLatestToast()), 2000);
        ((EditText) view(a, R.id.metWeight)).setText("20");
        click(view(a, R.id.btnUpload));
        waitFor(() -> "请上传装/卸车单据".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals("1", call(new OrderService.detail(name)).data.order_status);
    }

    /** 8: the home badge opens the invitations; a pushed invitation is read out when needTts is on. */
    @Test
    public void invitationsFromBadgeAndVoiceReadOut() throws Exception {
        users();
        publish("0", driver[1], 10);
        MainActivity a = driverHome();
        waitFor(() -> view(a, R.id.ivNewMark).getVisibility() == View.VISIBLE, 5000);
        AppHost.pref().edit().needTts().put(true).apply();

        click(view(a, R.id.tvPush));
        waitFor(() -> top(a) instanceof DriverPushStorageListFragment
                && count(view(a, R.id.lvList)) == 1, 5000);
        assertTrue(texts(top(a).getView()).contains("北京 东城区 装货路1号"));
        assertTrue(texts(top(a).getView()).contains("200元/吨"));
        assertEquals(View.GONE, a.findViewById(R.id.ivNewMark).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").isEmpty());

        String goods = asHost(new TransportService.goodsList("1", 20, 0)).data.get(0).getId();
        pushInvitation(a, goods);
        waitFor(() -> !ShadowLog.getLogsForTag("SpeechSynthesizer").isEmpty(), 5000);
        assertEquals("新货源邀请 货物:钢材从北京到上海 运费200元每吨 共1个批次",
                ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg);

        AppHost.pref().edit().needTts().put(false).apply();
        pushInvitation(a, goods);
        assertEquals(1, ShadowLog.getLogsForTag("SpeechSynthesizer").size());
    }

    /** 9: the toolbox opens the map for a category; the POI search finds nothing and the app says so. */
    @Test
    public void mapToolsSearchTellsNothingFound() throws Exception {
        users();
        MainActivity a = driverHome();
        click(view(a, R.id.tvTools));
        waitFor(() -> top(a) instanceof DriverMapToolsFragment, 5000);
        AdapterView<?> grid = view(a, R.id.gvToolbar);
        assertEquals(9, grid.getCount());
        assertTrue(texts(grid).contains("加油站\n汽车维修\n停车场"));

        grid.performItemClick(null, 0, 0);
        waitFor(() -> top(a) instanceof DriverMapFragment
                && "没有检索到附近的加油站".equals(ShadowToast.getTextOfLatestToast()), 5000);
        a.onBackPressed();
        waitFor(() -> top(a) instanceof DriverMapToolsFragment, 5000);
        grid.performItemClick(null, 2, 2);
        waitFor(() -> top(a) instanceof DriverMapFragment
                && "没有检索到附近的停车场".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** 10: the group list shows the batch group; a tap opens its conversation screen with its title. */
    @Test
    public void groupListOpensGroupConversation() throws Exception {
        users();
        order(publish("0", "0", 10), "5", false);
        MainActivity a = driverHome();
        click(view(a, R.id.tvGroup));
        waitFor(() -> top(a) instanceof DriverGroupListFragment
                && count(view(a, R.id.lvList)) == 1, 5000);
        ListView groups = view(a, R.id.lvList);
        String title = call(new MemberService.getIMGroupList()).data.get(0).group_name;
        assertTrue(title, title.startsWith("北京→上海 ") && texts(row(groups, 0)).contains(title));

        groups.performItemClick(row(groups, 0), groups.getHeaderViewsCount(), 0);
        Intent[] chat = new Intent[1];
        waitFor(() -> (chat[0] = shadowOf(a).getNextStartedActivity()) != null, 5000);
        assertEquals(ConversationGroupActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(chat[0], 0).activityInfo.name);
        ConversationGroupActivity conversation = Robolectric.buildActivity(ConversationGroupActivity.class, chat[0])
                .setup().get();
        assertEquals(title, conversation.getSupportActionBar().getTitle());
    }

    // ------------------------------------------------------------------ flows

    /** A host and a driver signed up through the app's own requests. */
    private void users() throws Exception {
        String mail = "h" + RND.nextInt(100000000) + "@test.cn";
        MailVerifyResponse m = call(new MemberService.sendMailVerify(mail));
        new URL(AppHost.backend().getBaseUrl() + "/verify?email=" + URLEncoder.encode(mail, "UTF-8")
                + "&code=" + AppHost.backend().lastCode(mail)).openStream().close();
        RegisterResponse h = call(new MemberService.register(mail, "12345678", "1", m.verify_token));
        host = new String[]{h.connect_id, h.getUser().getId()};
        String mobile = "139" + String.format("%08d", RND.nextInt(100000000));
        MobileVerifyResponse v = call(new MemberService.sendMobileVerify(mobile));
        RegisterResponse d = call(new MemberService.register(mobile, "12345678",
                AppHost.backend().lastCode(mobile), v.connect_id, "0"));
        driver = new String[]{d.connect_id, d.getUser().getId()};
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
        info.goods_weight = weight;
        info.car_type = "1";
        info.car_length = "1";
        info.car_load = "10";
        info.goods_unit = "1";
        info.goods_unit_name = "吨";
        info.vehicle_condition = "1";
        info.use_time = "21";
        info.goods_price = "200";
        info.prepayment_type = "1";
        info.loss_threshold = "1";
        info.goods_single_price = "1000";
        info.driver_report = driverReport;
        info.path_length = "1270";
        info.partner_id = partner;
        GoodsInfo.Batch b = new GoodsInfo.Batch(weight, "吨");
        b.setInitDate();
        b.goods_weight = weight;
        info.batchList.add(b);
        asHost(new TransportService.addGoods(info));
        return asHost(new TransportService.goodsList("1", 20, 0)).data.get(0).batch.get(0).batch_id;
    }

    private String order(String batch, String weight, boolean paid) throws Exception {
        AppHost.session(0, driver[0], driver[1]);
        String name = call(new OrderService.create(batch, weight)).order_name;
        if (paid) {
            call(new OrderService.orderPayed(name));
        }
        return name;
    }

    private <T> T asHost(RSRequestBase<T, RSPostIF> request) throws Exception {
        AppHost.session(1, host[0], host[1]);
        try {
            return call(request);
        } finally {
            AppHost.session(0, driver[0], driver[1]);
        }
    }

    /** The driver's session in prefs; the app's auto-login opens the driver home. */
    private MainActivity driverHome() {
        AppHost.session(0, driver[0], driver[1]);
        app = AppHost.launch();
        MainActivity a = app.get();
        waitFor(() -> top(a) instanceof DriverHomeFragment, 10000);
        return a;
    }

    private static void openOrders(MainActivity a) {
        click(view(a, R.id.tvOrder));
        waitFor(() -> top(a) instanceof DriverMyOrderTabFragment
                && count(list(view(a, R.id.viewPager), 0)) == 1, 5000);
    }

    /** From my orders, reports loading or unloading of the first open order with a camera photo. */
    private static void report(MainActivity a, int button, String quantity) throws Exception {
        openOrders(a);
        click(row(list(view(a, R.id.viewPager), 0), 0).findViewById(button));
        waitFor(() -> top(a) instanceof DriverGoodsLoadFragment, 5000);
        ((EditText) view(a, R.id.metWeight)).setText(quantity);
        click(view(a, R.id.ivUpload));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), camera.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        File dir = new File(camera.getStringExtra("imgPath"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, camera.getStringExtra("imgName")))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoTools.onActivityResult(17, Activity.RESULT_OK, null, a);
        click(view(a, R.id.btnUpload));
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        waitFor(() -> top(a) instanceof DriverMyOrderTabFragment, 5000);
    }

    /** A push for this goods, as the push service hands it to MainActivity. */
    private void pushInvitation(MainActivity a, String goods) {
        Fragment before = top(a);
        app.newIntent(new Intent(a, MainActivity_.class).putExtra("service", "goodsList").putExtra("id", goods));
        waitFor(() -> top(a) != before && top(a) instanceof DriverPushStorageListFragment
                && count(view(a, R.id.lvList)) == 1, 5000);
    }

    /** The order list on one tab page. */
    private static ListView list(ViewPager pager, int page) {
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (ListView) f.getView().findViewById(R.id.lvList);
    }

    /** Rows without the load-more header and footer. */
    private static int count(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        position += list.getHeaderViewsCount();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }
}
