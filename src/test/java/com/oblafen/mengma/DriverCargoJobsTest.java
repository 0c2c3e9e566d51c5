/*
 * Drives the driver app's cargo flow end to end through the AppHost helpers under Robolectric: the
 * home screen, cargo search, batch detail, taking a quantity, and paying the information fee.
 * setUp signs up a driver and a host, then publishes batches as that host. launchDriver then
 * starts MainActivity with the driver's session, and helpers such as openDetails, claim and
 * openPay step through the screens in order. Each test leaves its MainActivity controller, the
 * activity and the unique company in fields that the helpers read. Because of this, setUp must run
 * before launchDriver, and launchDriver must run before any helper that touches the activity.
 * tearDown undoes the system property and the info-fee change, which are not tied to one activity.
 */
package com.oblafen.mengma;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.mengma.common.view.PinyinSearchOperationView;
import com.oblafen.mengma.driver.DriverHomeFragment;
import com.oblafen.mengma.driver.DriverMyOrderTabFragment;
import com.oblafen.mengma.driver.DriverOrderConfirmFragment;
import com.oblafen.mengma.driver.DriverOrderDetailFragment;
import com.oblafen.mengma.driver.DriverOrderEditFragment;
import com.oblafen.mengma.driver.DriverOrderPayFragment;
import com.oblafen.mengma.driver.DriverStorageDetails;
import com.oblafen.mengma.driver.DriverStorageListFragment;
import com.oblafen.mengma.driver.DriverStorageSearchFragment;
import com.oblafen.mengma.common.fragment.AddressSearchFragment;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.photo.ImageItem;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.service.models.OrderCreateResponse;
import com.oblafen.mengma.service.models.OrderDetail;
import com.oblafen.mengma.service.models.RegionSite;
import com.oblafen.mengma.service.models.RouteResponse;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.wxapi.WXEntryActivity;
import com.oblafen.mengma.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.oblafen.mengma.AppHost.back;
import static com.oblafen.mengma.AppHost.call;
import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.dialogText;
import static com.oblafen.mengma.AppHost.enter;
import static com.oblafen.mengma.AppHost.items;
import static com.oblafen.mengma.AppHost.kvl;
import static com.oblafen.mengma.AppHost.lastToast;
import static com.oblafen.mengma.AppHost.screen;
import static com.oblafen.mengma.AppHost.session;
import static com.oblafen.mengma.AppHost.setText;
import static com.oblafen.mengma.AppHost.tap;
import static com.oblafen.mengma.AppHost.texts;
import static com.oblafen.mengma.AppHost.toast;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.uniq;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driver jobs: home, cargo search, batch detail, taking a quantity, paying the information fee. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class DriverCargoJobsTest {

    /**
     * City and district codes that publish writes into GoodsInfo. They go beside the city names
     * that TransportService.getPathLength uses, and the tests run the route in both directions.
     */
    private static final int SUZHOU = 3205, WUZHONG = 320506, CHENGDU = 5101, WUHOU = 510107;

    /**
     * Replaced on every launchDriver. confirmationRebuilt also has to refresh activity after
     * controller.recreate(), because the controller then holds a new instance.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity activity;
    /**
     * A per-test company name from uniq(). It goes into the loading address and the owner info, so
     * searching by company finds only this test's batches.
     */
    private String company;
    /**
     * Two account arrays as AppHost.newDriver and newHost return them. driver[1] becomes the
     * goods' partner_id in publish.
     */
    private String[] driver, host;

    @After
    public void tearDown() {
        // The home screen reads this property as its location fix, so it is cleared to keep one
        // test's fix from reaching the next.
        System.clearProperty("mengma.location");
        // Two tests set the fee to "0". The alipay test expects the fee shown as "20.00元", so the
        // default is restored after every test.
        AppHost.backend().setInfoFee("20");
    }

    @Test
    public void driverHomeShowsBannersBadgeUploadsLocationAndConnectsIm() throws Exception {
        // Two batches of 5. Only the first one gets an order, and location() reads that order's
        // driver location.
        List<String> batches = setUp(2, 5);
        session(0, driver);
        // A 1-unit order on the first batch gives the driver an IM group to look up. It also gives
        // the batch an order_info entry for the location upload to land in.
        call(new OrderService.create(batches.get(0), "1"));
        String groupId = call(new MemberService.getIMGroupList()).data.get(0).group_id;
        System.setProperty("mengma.location", "31.25#121.5");
        launchDriver();

        View newMark = view(activity, R.id.ivNewMark);
        ViewPager banners = view(activity, R.id.viewPager);
        waitFor(() -> newMark.getVisibility() == View.VISIBLE && banners.getAdapter() != null, 10000);
        assertEquals(2, banners.getAdapter().getCount());
        // groupInfo returns null until the app registers a RongIM group provider, so a non-null
        // answer shows that IM is connected and knows the group.
        waitFor(() -> groupInfo(groupId) != null, 10000);
        // A provider is present but cannot resolve an unknown id. This rules out a provider that
        // answers anything.
        assertNull(groupInfo("no-such-group"));
        waitFor(() -> "31.25".equals(location(batches.get(0)).getLatitude()), 10000);
        assertEquals("121.5", location(batches.get(0)).getLongitude());
        assertEquals("31.25#121.5", AppHost.pref().lastMapLocation().get());

        // Back from the background, home still stores and uploads the fix it asks for when a screen above it closes.
        controller.pause().stop();
        controller.restart().resume();
        // The new fix is set after resume, so only a location request made from here on can upload
        // 30.5.
        System.setProperty("mengma.location", "30.5#114.25");
        tap(activity, R.id.tvOrder);
        screen(activity, DriverMyOrderTabFragment.class);
        // Closing the order screen above home is what makes home ask for a fresh fix. That is why
        // the wait that follows sees 30.5.
        back(activity, DriverHomeFragment.class);
        waitFor(() -> "30.5".equals(location(batches.get(0)).getLatitude()), 10000);
        assertEquals("30.5#114.25", AppHost.pref().lastMapLocation().get());
    }

    @Test
    public void searchPicksRegionsByPinyinListsBatchesPagedAndTellsWhenNothingMatches() throws Exception {
        // There are 21 single-tonne batches, one more than the page size. The first search
        // therefore shows 20, and loading more adds the 21st.
        setUp(21, 1);
        launchDriver();
        tap(activity, R.id.tvGood);
        screen(activity, DriverStorageSearchFragment.class);
        // City names carry a trailing space once picked; pickRegion checks this.
        pickRegion(R.id.etFrom, "suzhou", "苏州");
        pickRegion(R.id.etTo, "chengdu", "成都");
        setCompany(company);
        tap(activity, R.id.btnSearch);
        ListView list = resultList();
        assertEquals(20, items(list));
        String firstRow = texts(list.getChildAt(0));
        assertTrue(firstRow, firstRow.contains("苏州 吴中区") && firstRow.contains("成都 武侯区") && firstRow.contains("钢材"));
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The adapter's count includes the footer, so position count-1 is the load-more footer.
        // Clicking its view requests the next page.
        click(adapter.getView(adapter.getCount() - 1, null, list));
        waitFor(() -> items(list) == 21, 10000);

        back(activity, DriverStorageSearchFragment.class);
        // A fresh unique company name can match no published batch.
        setCompany("无此公司" + uniq());
        tap(activity, R.id.btnSearch);
        toast("没有找到符合条件的货源");
        // When nothing is found, only a toast appears and the search screen stays on top.
        assertTrue(top(activity) instanceof DriverStorageSearchFragment);
    }

    @Test
    public void batchDetailShowsTheGoodsFields() throws Exception {
        setUp(1, 10);
        launchDriver();
        openDetails();
        // setUp built the start address as "装货路"+company. The detail prefixes it with city and
        // district.
        assertEquals("苏州 吴中区 " + "装货路" + company, value(R.id.tvStartAddress));
        assertEquals("成都 武侯区 卸货路1号", value(R.id.tvEndAddress));
        assertEquals("钢材", value(R.id.kvlGoodType));
        // goods_price "300" with unit 吨 appears as a per-tonne freight. goods_single_price "4000"
        // appears on the next line the same way.
        assertEquals("300元/吨", value(R.id.kvlShipPrice));
        assertEquals("4000元/吨", value(R.id.kvlGoodsPrice));
        assertEquals("3 %", value(R.id.kvlLossPrice));
        assertEquals("货主上报", value(R.id.kvlLoadVerMethod));
        assertEquals("高栏", value(R.id.kvlCarType));
        // publish sends car_length code "2", and the detail shows it as 6.8米.
        assertEquals("6.8米", value(R.id.kvlCarLength));
        assertEquals("10吨", value(R.id.kvlCarWeight));
        assertEquals("安全运达支付", value(R.id.kvlPrePay));
        assertEquals(company, value(R.id.kvlHost));
        // This is the contact host() stored through updateOwnerInfo.
        assertEquals("13900000000", value(R.id.kvlHostContact));
        assertEquals("小心轻放", value(R.id.kvlRemark));
        // The distance comes from the backend's getPathLength, so only its format is checked.
        assertTrue(value(R.id.kvlPath).matches("约为\\d+ km"));
    }

    @Test
    public void takingAQuantityCreatesTheOrderAndMoreThanTheSurplusIsRefused() throws Exception {
        List<String> batches = setUp(1, 10);
        launchDriver();
        openDetails();
        tap(activity, R.id.llClaim);
        screen(activity, DriverOrderEditFragment.class);
        // The edit screen title shows the batch's full surplus of 10 from setUp(1, 10).
        assertEquals("本货源剩余10吨", ((TextView) view(activity, R.id.tvTitle)).getText().toString());

        tap(activity, R.id.btnBuy);
        // An empty quantity is refused by a toast before any request, and the screen does not
        // change.
        assertEquals("请输入要枪货源的数量", lastToast());
        setText(activity, R.id.metWeight, "11");
        tap(activity, R.id.btnBuy);
        // 11 exceeds the surplus of 10, so a dialog appears and the screen stays on the edit
        // fragment (checked next).
        waitFor(() -> dialogText().contains("本货源剩余10吨，抢单数量超出剩余量"), 10000);
        assertTrue(top(activity) instanceof DriverOrderEditFragment);

        setText(activity, R.id.metWeight, "3.5");
        tap(activity, R.id.btnBuy);
        screen(activity, DriverOrderPayFragment.class);
        // The server surplus drops from 10 to 10 − 3.5 = 6.5. The new order stays in status "0"
        // until paid.
        assertEquals("6.5", batch(batches.get(0)).getSurplusWeight());
        TransportItem.OrderInfo mine = batch(batches.get(0)).getOrderInfo().get(0);
        assertEquals("0", mine.getOrderStatus());
        assertEquals("3.5", mine.order_weight);
    }

    @Test
    public void alipayUnpaidStaysUnpaidThenPaidWithPointsGoesToConfirmation() throws Exception {
        List<String> batches = setUp(1, 10);
        // An earlier order is taken and finished first. The assertions below expect the pay screen
        // to offer 10元 of points and the balance to reach 0 after using them.
        AppHost.finishOrder(host, AppHost.takeOrder(driver, batches.get(0), "1"), "1");
        launchDriver();
        String order = openPay();
        // The fee is the default "20" that tearDown restores, shown with two decimals.
        assertEquals("20.00元", ((TextView) view(activity, R.id.tvPrice)).getText().toString());
        // The countdown starts near 15 minutes. The pattern allows 15:xx or 14:xx in case a tick
        // has passed.
        assertTrue(((TextView) view(activity, R.id.tvCountDown)).getText().toString().matches("1[45]:\\d\\d"));
        assertEquals("积分抵扣可用(10元)", ((TextView) view(activity, R.id.tvPoints)).getText().toString());
        ListView payTypes = view(activity, R.id.lvPayTypes);
        waitFor(() -> payTypes.getChildCount() == 2, 10000);
        assertTrue(texts(payTypes).contains("支付宝") && texts(payTypes).contains("微信支付"));

        tap(activity, R.id.btnGoPay);
        // No PayTask result is queued for this attempt, so it ends in the failure toast, and the
        // order stays unpaid.
        toast("支付失败");
        assertEquals("0", detail(order).order_status);

        payLater(false);
        tap(activity, R.id.llJfArea);
        // resultStatus 9000 is Alipay's success code. The app reads it from this queued result
        // string.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        tap(activity, R.id.btnGoPay);
        screen(activity, DriverOrderConfirmFragment.class);
        assertLoadingHint();
        assertEquals("1", detail(order).order_status);
        assertEquals("0", call(new MemberService.getDriverInfo()).getDriver().getPoint());
    }

    @Test
    public void wechatResultComesBackThroughTheEntryActivity() throws Exception {
        setUp(1, 10);
        session(1, host);
        String back = "返程仓库" + uniq();
        publish(CHENGDU, WUHOU, "成都", SUZHOU, WUZHONG, "苏州", back, 1, 10);
        launchDriver();
        String order = openPay();
        ListView payTypes = view(activity, R.id.lvPayTypes);
        waitFor(() -> payTypes.getChildCount() == 2, 10000);
        // The second pay-type row is WeChat. Clicking its name selects it before paying.
        click(payTypes.getChildAt(1).findViewById(R.id.tvName));

        // No error code is queued first, so the reply that payByWechat routes back is a failure.
        payByWechat();
        toast("微信支付失败，请重试");
        assertEquals("0", detail(order).order_status);

        payLater(true);
        click(((ListView) view(activity, R.id.lvPayTypes)).getChildAt(1).findViewById(R.id.tvName));
        // Error code 0 makes the next WeChat reply a success.
        WXAPIFactory.setNextPayErrCode(0);
        payByWechat();
        screen(activity, DriverOrderConfirmFragment.class);
        assertLoadingHint();
        assertEquals("微信支付成功", lastToast());
        assertEquals("1", detail(order).order_status);
        tap(activity, R.id.btnSearch);
        assertTrue(texts(resultList()).contains("成都 武侯区 " + back));
    }

    /** WeChat answers a share (type 2) with OK: its entry activity closes, as for every other answer. */
    @Test
    public void wechatShareAnswerClosesTheEntryActivity() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        BaseResp shared = new BaseResp() {
            @Override
            public int getType() {
                return 2;
            }
        };
        // ERR_OK with type 2 reaches the share branch rather than a pay branch.
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(shared);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void freeOrderGoesStraightToConfirmationWhoseReturnTripSearchListsBatches() throws Exception {
        setUp(1, 10);
        session(1, host);
        String back = "返程仓库" + uniq();
        publish(CHENGDU, WUHOU, "成都", SUZHOU, WUZHONG, "苏州", back, 1, 10);
        // With a zero fee, claiming skips DriverOrderPayFragment and lands directly on
        // confirmation.
        AppHost.backend().setInfoFee("0");
        launchDriver();
        claim(DriverOrderConfirmFragment.class);
        assertLoadingHint();

        // The confirmation's search button looks for return-trip goods. The batch published above
        // must appear in it.
        tap(activity, R.id.btnSearch);
        ListView list = resultList();
        assertTrue(texts(list).contains("成都 武侯区 " + back));
    }

    @Test
    public void confirmationRebuiltFromItsSavedStateStillNamesTheBatch() throws Exception {
        setUp(1, 10);
        // A zero fee keeps the path short, claim → confirmation, with no payment step.
        AppHost.backend().setInfoFee("0");
        launchDriver();
        claim(DriverOrderConfirmFragment.class);
        // As when Android brings the app back after ending its process: each screen is rebuilt from its saved state.
        controller.recreate();
        activity = controller.get();
        // After recreation the fragment is looked up by its tag in the new manager. The hint still
        // containing company shows the batch was restored from saved state.
        assertLoadingHint(activity.getSupportFragmentManager().findFragmentByTag("DriverOrderConfirmFragment_").getView());
    }

    // ------------------------------------------------------------------ flows

    /** A driver and a host (with a unique company) who publishes Suzhou → Chengdu goods for him. */
    private List<String> setUp(int batches, int batchWeight) throws Exception {
        // uniq() keeps the company distinct across tests and runs.
        company = "蒙马测试" + uniq();
        // The driver is created before the host because publish needs driver[1]. host() runs last,
        // so the host session stays current for publish.
        driver = driver();
        host = host();
        return publish(SUZHOU, WUZHONG, "苏州", CHENGDU, WUHOU, "成都", "装货路" + company, batches, batchWeight);
    }

    private static String[] driver() throws Exception {
        String[] d = AppHost.newDriver("12345678");
        session(0, d);
        // The app needs an IM token in prefs to connect to RongIM on launch.
        AppHost.pref().edit().imToken().put(call(new MemberService.getIMToken()).data.token).apply();
        return d;
    }

    private String[] host() throws Exception {
        String[] h = AppHost.newHost("12345678");
        session(1, h);
        // A complete owner profile, including the company and contact, is what the detail screen
        // later shows as host and host contact.
        call(new MemberService.updateOwnerInfo("张三", "320501199001011234", "" + SUZHOU, "" + WUZHONG, "工业园1号",
                image("id"), image("licence"), "13900000000", company));
        return h;
    }

    /** Publishes goods as HostShipmentFragment and HostShipmentBatchListFragment build them; returns the batch ids. */
    private List<String> publish(int fromCity, int fromDistrict, String fromName, int toCity, int toDistrict, String toName,
                                 String fromAddress, int batches, int batchWeight) throws Exception {
        // Road length and time come from the backend by city name, so the goods carry the
        // backend's own figures.
        RouteResponse route = call(new TransportService.getPathLength(fromName, toName));
        GoodsInfo g = new GoodsInfo();
        g.from_city = fromCity;
        g.from_district = fromDistrict;
        g.from_address = fromAddress;
        g.to_city = toCity;
        g.to_district = toDistrict;
        g.to_address = "卸货路1号";
        g.load_contact = "13911112222";
        g.unload_contact = "13933334444";
        g.goods_type = "1";
        g.car_type = "2";
        g.car_length = "2";
        g.car_load = "10";
        g.goods_unit = "1";
        g.goods_unit_name = "吨";
        g.vehicle_condition = "1";
        g.use_time = route.data.use_time;
        g.goods_price = "300";
        g.prepayment_type = "2";
        g.loss_threshold = "3";
        g.goods_single_price = "4000";
        g.driver_report = "0";
        g.remark = "小心轻放";
        g.path_length = route.data.path_length;
        // The goods name this driver as partner.
        g.partner_id = driver[1];
        double[] weights = new double[batches];
        // Every batch gets the same weight. For example, setUp(21, 1) yields 21 batches of 1
        // tonne.
        Arrays.fill(weights, batchWeight);
        List<String> ids = new ArrayList<>();
        // publish runs under whichever session is current, which is the host session after host()
        // or an explicit session(1, host).
        for (BatchItem.BatchInfo b : AppHost.publish(AppHost.batches(g, weights))) {
            ids.add(b.batch_id);
        }
        return ids;
    }

    private void launchDriver() {
        // The driver session must be in prefs before launch, because the home opened depends on
        // it.
        session(0, driver);
        controller = AppHost.launchHome();
        activity = controller.get();
    }

    private void pickRegion(int field, String pinyin, String city) {
        ((EditText) view(activity, field)).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        screen(activity, AddressSearchFragment.class);
        PinyinSearchOperationView<?> regions = view(activity, R.id.psoView);
        waitFor(() -> regions.getVisibility() == View.VISIBLE, 10000);
        ListView list = regions.getmStickyList().getWrappedList();
        SearchView search = view(activity, R.id.svSearch);
        search.setQuery(pinyin, false);
        // The wait ends when exactly one region row follows the headers, meaning the pinyin query
        // has narrowed the list to one city.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1, 5000);
        RegionSite site = (RegionSite) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(city, site.getRegion_name());
        // The click uses the same header offset as the item read above.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // Picking closes the picker, and the field then reads the city name plus a trailing space.
        waitFor(() -> top(activity) instanceof DriverStorageSearchFragment
                && ((EditText) view(activity, field)).getText().toString().equals(city + " "), 5000);
    }

    private void setCompany(String name) {
        enter(activity, R.id.kvlCompany, name);
        // Reading the value back confirms that enter reached the key-value field.
        assertEquals(name, value(R.id.kvlCompany));
    }

    private ListView resultList() {
        screen(activity, DriverStorageListFragment.class);
        ListView list = view(activity, R.id.lvList);
        // Tests read getChildAt rows, so the wait covers both loaded data and laid-out children.
        waitFor(() -> items(list) > 0 && list.getChildCount() > 0, 10000);
        return list;
    }

    private void openDetails() {
        tap(activity, R.id.tvGood);
        screen(activity, DriverStorageSearchFragment.class);
        setCompany(company);
        tap(activity, R.id.btnSearch);
        ListView list = resultList();
        // Only laid-out rows are scanned. If this test's batch is not among them, no click happens
        // and the wait below times out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("苏州 吴中区 装货路" + company)) {
                click(list.getChildAt(i).findViewById(R.id.btnRush));
            }
        }
        // A non-empty host value shows that the detail request has filled the screen, not just
        // opened it.
        waitFor(() -> top(activity) instanceof DriverStorageDetails && !value(R.id.kvlHost).isEmpty(), 10000);
    }

    /** Takes 2 of the batch and waits for the screen that follows. */
    private void claim(Class<?> next) {
        openDetails();
        tap(activity, R.id.llClaim);
        screen(activity, DriverOrderEditFragment.class);
        setText(activity, R.id.metWeight, "2");
        tap(activity, R.id.btnBuy);
        screen(activity, next);
    }

    /** Takes 2 of the batch and returns the new order's name. */
    private String openPay() {
        claim(DriverOrderPayFragment.class);
        // The order name exists only in the pay fragment's private field, so it is read by
        // reflection.
        OrderCreateResponse info = ReflectionHelpers.getField(top(activity), "mOrderPayInfo");
        return info.order_name;
    }

    /** Leaves the pay screen for home and pays the order later from 我的运单: its row's 立即支付, or the detail's. */
    private void payLater(boolean fromDetail) {
        // A system back from the pay screen returns straight to home (awaited next).
        activity.onBackPressed();
        screen(activity, DriverHomeFragment.class);
        tap(activity, R.id.tvOrder);
        screen(activity, DriverMyOrderTabFragment.class);
        // The first open order is the one just created. Its row carries the pay button that both
        // branches use.
        View order = AppHost.row(AppHost.tabList(activity, 0), 1, 0);
        if (fromDetail) {
            click(order);
            waitFor(() -> top(activity) instanceof DriverOrderDetailFragment
                    && view(activity, R.id.btnPay).getVisibility() == View.VISIBLE, 5000);
            tap(activity, R.id.btnPay);
        } else {
            click(order.findViewById(R.id.btnPay));
        }
        screen(activity, DriverOrderPayFragment.class);
        // Both pay types must be laid out again before a caller clicks row 1.
        waitFor(() -> ((ListView) view(activity, R.id.lvPayTypes)).getChildCount() == 2, 10000);
    }

    /** The confirmation names the batch's deadline and its loading place. */
    private void assertLoadingHint() {
        assertLoadingHint(top(activity).getView());
    }

    private void assertLoadingHint(View screen) {
        String hint = ((TextView) screen.findViewById(R.id.tvHint)).getText().toString();
        // The date varies but the loading time is always 07:00. The place is built from the
        // company, so a stale batch would fail.
        assertTrue(hint, hint.matches("请于\\d{4}-\\d\\d-\\d\\d 07:00 在苏州 吴中区 装货路" + company + " 准时进行装货"));
    }

    /** Taps pay, then does what Android does with WeChat's answer: WXPayEntryActivity, then MainActivity's new intent. */
    private void payByWechat() {
        tap(activity, R.id.btnGoPay);
        // Paying with WeChat starts an activity. Its intent is what the WeChat SDK receives in
        // this environment.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent toWechat = shadowOf(activity).getNextStartedActivity();
        // Building WXPayEntryActivity with that intent makes it handle the reply. It forwards an
        // intent to MainActivity and must finish itself.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, toWechat).setup().get();
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertTrue(entry.isFinishing());
        // The forwarded intent reaches the running MainActivity as a new intent. This is where the
        // pay screen learns the result.
        controller.newIntent(back);
    }

    // ------------------------------------------------------------------ reading

    private String value(int id) {
        // kvl finds the key-value layout by id. Only its value side is compared.
        return kvl(activity, id).getValueText();
    }

    private static Object groupInfo(String groupId) {
        // The provider is read from RongIM's private static field, which is null until the app
        // sets one.
        RongIM.GroupInfoProvider provider = ReflectionHelpers.getStaticField(RongIM.class, "sGroupInfoProvider");
        return provider == null ? null : provider.getGroupInfo(groupId);
    }

    private static TransportItem batch(String batchId) {
        // unchecked turns call's checked exception into an unchecked one, so this can run inside
        // waitFor lambdas.
        return AppHost.unchecked(() -> call(new TransportService.batchInfo(batchId, "0")).data);
    }

    private static TransportItem.DriverLocation location(String batchId) {
        // Only the first order's location is read. The tests that use it create exactly one order
        // on that batch.
        return batch(batchId).getOrderInfo().get(0).getDriverLocation();
    }

    private static OrderDetail detail(String order) throws Exception {
        return call(new OrderService.detail(order)).data;
    }

    private static ImageItem image(String name) throws Exception {
        // The same file path fills both path fields of ImageItem.
        String path = AppHost.jpeg(name + ".jpg").getPath();
        return new ImageItem(path, path);
    }
}
