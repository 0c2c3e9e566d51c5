package com.oblafen.mengma;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.oblafen.mengma.common.fragment.AddressSearchFragment;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.MultiSelectDialog;
import com.oblafen.mengma.common.view.PinyinSearchOperationView;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.host.HostAddressAddFragment;
import com.oblafen.mengma.host.HostAddressListFragment;
import com.oblafen.mengma.host.HostShipmentBatchListFragment;
import com.oblafen.mengma.host.HostShipmentConfirmFragment;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.models.RegionSite;
import com.oblafen.mengma.service.models.RouteResponse;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.models.TransportSearchResponse;
import com.oblafen.mengma.service.requests.TransportService;

import com.oblafen.mengma.host.HostCenterFragment;
import com.oblafen.mengma.host.HostHomeFragment;
import com.oblafen.mengma.host.HostOrderTabFragment;
import com.oblafen.mengma.host.HostShipmentFragment;
import com.oblafen.mengma.service.models.MailVerifyResponse;
import com.oblafen.mengma.service.models.RegisterResponse;
import com.oblafen.mengma.service.requests.MemberService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    static final Random RND = new Random();

    /** Signs a host up through the app's requests and stores its session. */
    static void newHost() throws Exception {
        String mail = "h" + (10000000 + RND.nextInt(89999999)) + "@test.cn";
        MailVerifyResponse ticket = AppHost.call(new MemberService.sendMailVerify(mail));
        new URL(AppHost.backend().getBaseUrl() + "/verify?email=" + URLEncoder.encode(mail, "UTF-8")
                + "&code=" + AppHost.backend().lastCode(mail)).openStream().close();
        RegisterResponse r = AppHost.call(new MemberService.register(mail, "password1", "1", ticket.verify_token));
        AppHost.session(1, r.connect_id, r.getUser().getId());
    }

    /** Signs a driver up through the app's requests; returns {connectId, uid, mobile}. Leaves the prefs as they were. */
    static String[] newDriver() throws Exception {
        String mobile = "139" + (10000000 + RND.nextInt(89999999));
        MobileVerifyResponse ticket = AppHost.call(new MemberService.sendMobileVerify(mobile));
        RegisterResponse r = AppHost.call(new MemberService.register(mobile, "password1",
                AppHost.backend().lastCode(mobile), ticket.connect_id, "0"));
        return new String[]{r.connect_id, r.getUser().getId(), mobile};
    }

    /** Runs one of the app's requests under a driver's session, then puts the host's back. */
    static <T> T asDriver(String[] driver, com.oblafen.mengma.service.framework.RSRequestBase<T, com.oblafen.mengma.service.framework.RSPostIF> request) throws Exception {
        String connectId = AppHost.pref().connectId().get(), uid = AppHost.pref().userId().get();
        AppHost.session(0, driver[0], driver[1]);
        try {
            return AppHost.call(request);
        } finally {
            AppHost.session(1, connectId, uid);
        }
    }

    static MainActivity hostHome() throws Exception {
        newHost();
        MainActivity a = AppHost.launch().get();
        waitFor(() -> top(a) instanceof HostHomeFragment, 10000);
        return a;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static KeyValueLayout kvl(MainActivity a, int id) {
        return view(a, id);
    }

    /** Types into the open TextDialog and confirms it. */
    static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TextDialog && d.isShowing());
        ((EditText) d.findViewById(R.id.fetName)).setText(text);
        click(d.findViewById(R.id.dialog_confirm));
    }

    static void enter(MainActivity a, int kvlId, String text) {
        click(view(a, kvlId));
        type(text);
    }

    /** Taps the item with this label in the open MultiSelectDialog. */
    static void pick(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MultiSelectDialog && d.isShowing());
        GridView grid = d.findViewById(R.id.gvSelecter);
        clickItem(grid, label);
    }

    static void choose(MainActivity a, int kvlId, String label) {
        click(view(a, kvlId));
        pick(label);
    }

    static void clickItem(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String name = item instanceof SimpleKeyValue ? ((SimpleKeyValue) item).value
                    : item instanceof RegionSite ? ((RegionSite) item).region_name : null;
            if (label.equals(name)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                waitFor(() -> true, 100);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The labels of the DialogPlus list on the window, once it shows. */
    static List<String> plusItems(MainActivity a) {
        List<String> labels = new ArrayList<>();
        waitFor(() -> {
            List<ListView> lists = new ArrayList<>();
            collect(a.getWindow().getDecorView(), ListView.class, lists);
            for (ListView l : lists) {
                for (int i = 0; i < l.getCount(); i++) {
                    if (l.getItemAtPosition(i) instanceof SimpleKeyValue) {
                        labels.add(((SimpleKeyValue) l.getItemAtPosition(i)).value);
                    }
                }
            }
            return !labels.isEmpty();
        }, 5000);
        return labels;
    }

    /** Taps the item with this label in the DialogPlus list on the window. */
    static void pickPlus(MainActivity a, String label) {
        assertTrue(plusItems(a).contains(label));
        List<ListView> lists = new ArrayList<>();
        collect(a.getWindow().getDecorView(), ListView.class, lists);
        for (ListView l : lists) {
            for (int i = 0; i < l.getCount(); i++) {
                if (l.getItemAtPosition(i) instanceof SimpleKeyValue && label.equals(((SimpleKeyValue) l.getItemAtPosition(i)).value)) {
                    clickItem(l, label);
                    return;
                }
            }
        }
    }

    static <T extends View> void collect(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
    }

    /** Row index of the ListView on top once it holds count items, scrolled into view. */
    static View row(MainActivity a, int listId, int count, int index) {
        return row((ListView) view(a, listId), count, index);
    }

    static View row(ListView lv, int count, int index) {
        waitFor(() -> items(lv) == count, 5000);
        lv.setSelection(index + lv.getHeaderViewsCount());
        int at = index + lv.getHeaderViewsCount();
        waitFor(() -> lv.getChildAt(at - lv.getFirstVisiblePosition()) != null, 5000);
        return lv.getChildAt(at - lv.getFirstVisiblePosition());
    }

    static int items(ListView lv) {
        return lv.getAdapter() == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** From the address list: adds an address through the add screen and its region picker. */
    static void addAddress(MainActivity a, String city, String district, String street) {
        click(view(a, R.id.tvAdd));
        waitFor(() -> top(a) instanceof HostAddressAddFragment, 5000);
        click(view(a, R.id.kvlArea));
        waitFor(() -> top(a) instanceof AddressSearchFragment
                && ((PinyinSearchOperationView<?>) view(a, R.id.psoView)).getmStickyList().getCount() > 2, 5000);
        ListView regions = ((PinyinSearchOperationView<?>) view(a, R.id.psoView)).getmStickyList().getWrappedList();
        clickItem(regions, city);
        clickItem(regions, district);
        waitFor(() -> top(a) instanceof HostAddressAddFragment, 5000);
        assertEquals(city + " " + district, kvl(a, R.id.kvlArea).getValueText());
        enter(a, R.id.kvlAddress, street);
        click(view(a, R.id.tvSubmit));
        waitFor(() -> top(a) instanceof HostAddressListFragment, 5000);
    }

    static void back(MainActivity a) {
        a.onBackPressed();
        waitFor(() -> true, 100);
    }

    @Test
    public void hostHomeShowsBannersAndOpensItsEntries() throws Exception {
        MainActivity a = hostHome();
        ViewPager banners = find(view(a, R.id.myViewPager), ViewPager.class);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2, 10000);

        click(view(a, R.id.enterStorageList));
        waitFor(() -> top(a) instanceof HostShipmentFragment, 5000);
        back(a);
        waitFor(() -> top(a) instanceof HostHomeFragment, 5000);
        click(view(a, R.id.enterOrderList));
        waitFor(() -> top(a) instanceof HostOrderTabFragment, 5000);
        for (int tab = 2; tab >= 0; tab--) {
            ListView list = HostOrderJobsTest.tabList(a, tab);
            waitFor(() -> list.getEmptyView() != null, 5000);
        }
        back(a);
        waitFor(() -> top(a) instanceof HostHomeFragment, 5000);
        click(view(a, R.id.enterCenter));
        waitFor(() -> top(a) instanceof HostCenterFragment, 5000);
    }

    @Test
    public void hostAddsPicksAndDeletesAnAddressKeptInTheHistory() throws Exception {
        MainActivity a = hostHome();
        click(view(a, R.id.enterStorageList));
        waitFor(() -> top(a) instanceof HostShipmentFragment, 5000);
        click(view(a, R.id.kvlStart));
        waitFor(() -> top(a) instanceof HostAddressListFragment, 5000);
        click(view(a, R.id.tvAdd));
        waitFor(() -> top(a) instanceof HostAddressAddFragment, 5000);
        click(view(a, R.id.tvSubmit));
        assertEquals("请填写新增地址", toast());
        assertTrue(top(a) instanceof HostAddressAddFragment);
        back(a);
        waitFor(() -> top(a) instanceof HostAddressListFragment, 5000);

        addAddress(a, "杭州", "西湖区", " 文三路 100号 ");
        View row = row(a, R.id.lvList, 1, 0);
        assertEquals("杭州 西湖区\n文三路100号\n", AppHost.texts(row));
        click(row.findViewById(R.id.llTopLayer));
        waitFor(() -> top(a) instanceof HostShipmentFragment, 5000);
        assertEquals("文三路100号", kvl(a, R.id.kvlStart).getValueText());

        click(view(a, R.id.kvlStart));
        waitFor(() -> top(a) instanceof HostAddressListFragment, 5000);
        row = row(a, R.id.lvList, 1, 0);
        View surface = row.findViewById(R.id.llTopLayer);
        swipeLeft(row.findViewById(R.id.slLayout));
        assertTrue(surface.getLeft() < 0);
        click(row.findViewById(R.id.trash));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(((android.support.v7.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE));
        waitFor(() -> ((ListView) view(a, R.id.lvList)).getCount() == 0, 5000);
        back(a);
        waitFor(() -> top(a) instanceof HostShipmentFragment, 5000);
        click(view(a, R.id.kvlStart));
        waitFor(() -> top(a) instanceof HostAddressListFragment, 5000);
        waitFor(() -> view(a, R.id.llEmpty).getVisibility() == View.VISIBLE, 5000);
        assertEquals(0, ((ListView) view(a, R.id.lvList)).getCount());
    }

    /** Drags the surface of a SwipeLayout to the left, as a finger would, and holds it there. */
    static void swipeLeft(View swipe) {
        long t = SystemClock.uptimeMillis();
        float y = swipe.getHeight() / 2f;
        float x = swipe.getWidth() - 10;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
    }

    @Test
    public void hostPublishesAShipmentInDatedBatchesThatADriverFinds() throws Exception {
        MainActivity a = hostHome();
        click(view(a, R.id.enterStorageList));
        waitFor(() -> top(a) instanceof HostShipmentFragment, 5000);
        click(view(a, R.id.btnNext));
        assertEquals("请填写相应资料后提交", toast());

        String street = "文三路" + RND.nextInt(100000) + "号";
        click(view(a, R.id.kvlStart));
        waitFor(() -> top(a) instanceof HostAddressListFragment, 5000);
        addAddress(a, "杭州", "西湖区", street);
        click(row(a, R.id.lvList, 1, 0).findViewById(R.id.llTopLayer));
        waitFor(() -> top(a) instanceof HostShipmentFragment, 5000);
        click(view(a, R.id.kvlEnd));
        waitFor(() -> top(a) instanceof HostAddressListFragment, 5000);
        addAddress(a, "上海", "徐汇区", "漕溪路1号");
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.llTopLayer));
        waitFor(() -> top(a) instanceof HostShipmentFragment, 5000);
        RouteResponse route = AppHost.call(new TransportService.getPathLength("杭州", "上海"));
        waitFor(() -> kvl(a, R.id.kvlPath).getValueText().equals(route.data.path_length), 5000);
        assertEquals(route.data.use_time, kvl(a, R.id.kvlSendDate).getValueText());

        enter(a, R.id.kvlLoadMobile, "13900000001");
        enter(a, R.id.kvlReceiveMobile, "13900000002");
        choose(a, R.id.kvlGoodsType, "钢材");
        click(view(a, R.id.kvlSend));
        pickPlus(a, "平台调度");
        enter(a, R.id.kvlGoodsWeight, "30");
        choose(a, R.id.kvlCarType, "平板");
        choose(a, R.id.kvlCarLength, "6.8米");
        choose(a, R.id.kvlCarWeight, "20吨");
        choose(a, R.id.kvlGoodsWeightUnit, "吨");
        choose(a, R.id.kvlCarStatus, "有篷布");
        pick("有GPS");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        enter(a, R.id.kvlFee, "100");
        choose(a, R.id.kvlPrePay, "现付");
        enter(a, R.id.kvlLossArea, "1");
        enter(a, R.id.kvlSinglePrice, "3000");
        assertEquals("平台调度", kvl(a, R.id.kvlSend).getValueText());
        click(view(a, R.id.btnNext));
        waitFor(() -> top(a) instanceof HostShipmentBatchListFragment, 5000);

        assertEquals("30.0 吨", kvl(a, R.id.kvlWeight).getValueText());
        click(view(a, R.id.btnAdd));
        click(view(a, R.id.btnAdd));
        click(row(a, R.id.lvList, 2, 0).findViewById(R.id.kvlNum));
        type("20");
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.kvlNum));
        type("40");
        assertEquals("输入批次过大", toast());
        type("5");
        click(view(a, R.id.btnSubmit));
        assertEquals("还有剩余货物，请继续分配", toast());
        assertEquals("5.0 吨", kvl(a, R.id.kvlSurplusWeight).getValueText());
        assertTrue(top(a) instanceof HostShipmentBatchListFragment);

        View first = row(a, R.id.lvList, 2, 0);
        String startDay = ((KeyValueLayout) first.findViewById(R.id.kvlStartDate)).getValueText().substring(0, 10);
        click(first.findViewById(R.id.kvlExpiredDate));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        assertEquals(startDay, day.format(datePicker.getDatePicker().getMaxDate()));
        click(datePicker.getButton(Dialog.BUTTON_POSITIVE));
        android.app.TimePickerDialog timePicker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(18, 30);
        click(timePicker.getButton(Dialog.BUTTON_POSITIVE));
        waitFor(() -> ((KeyValueLayout) row(a, R.id.lvList, 2, 0).findViewById(R.id.kvlExpiredDate))
                .getValueText().equals(startDay + " 18:30"), 5000);

        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.kvlNum));
        type("10");
        click(view(a, R.id.btnSubmit));
        Dialog summary = ShadowDialog.getLatestDialog();
        String shown = AppHost.texts(summary.getWindow().getDecorView());
        assertTrue(shown, shown.contains("杭州 西湖区 " + street) && shown.contains("上海 徐汇区 漕溪路1号")
                && shown.contains("钢材 30.0吨") && shown.contains("100 元/吨"));
        click(summary.findViewById(R.id.btnNext));
        waitFor(() -> top(a) instanceof HostShipmentConfirmFragment, 5000);

        String[] driver = newDriver();
        TransportSearchResponse found = asDriver(driver, new TransportService.search("3301", "3101", "", "0", "", 1000, 0));
        List<String> seen = new ArrayList<>();
        for (TransportItem item : found.data) {
            if (street.equals(item.from_address)) {
                seen.add(item.goods_weight + " " + item.goods_price + " " + item.expired_date + " " + item.to_address);
            }
        }
        assertEquals(2, seen.size());
        assertEquals("20 100 " + startDay + " 18:30 漕溪路1号", seen.get(0));
        assertTrue(seen.get(1), seen.get(1).startsWith("10 100 "));
    }
}
