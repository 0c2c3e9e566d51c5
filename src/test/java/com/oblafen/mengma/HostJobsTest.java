/*
 * Runs host-role scenarios under Robolectric through the AppHost helpers: the home screen's
 * banners and entries, adding and deleting an address in the address list, and publishing a
 * shipment split into dated batches that a driver account then finds. Each test starts from
 * hostHome, which makes a new host account the session before launching MainActivity.
 * shipmentScreen and addAddress add navigation on top of hostHome. Steps move by tapping views by
 * id and waiting with screen for the expected fragment on top. Anything that depends on a network
 * answer or a redraw is polled with waitFor and not asserted at once.
 */
package com.oblafen.mengma;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.host.HostAddressAddFragment;
import com.oblafen.mengma.host.HostAddressListFragment;
import com.oblafen.mengma.host.HostCenterFragment;
import com.oblafen.mengma.host.HostHomeFragment;
import com.oblafen.mengma.host.HostOrderTabFragment;
import com.oblafen.mengma.host.HostShipmentBatchListFragment;
import com.oblafen.mengma.host.HostShipmentConfirmFragment;
import com.oblafen.mengma.host.HostShipmentFragment;
import com.oblafen.mengma.service.models.RouteResponse;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.requests.TransportService;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.oblafen.mengma.AppHost.back;
import static com.oblafen.mengma.AppHost.choose;
import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.confirm;
import static com.oblafen.mengma.AppHost.enter;
import static com.oblafen.mengma.AppHost.find;
import static com.oblafen.mengma.AppHost.kvl;
import static com.oblafen.mengma.AppHost.lastToast;
import static com.oblafen.mengma.AppHost.pickPlus;
import static com.oblafen.mengma.AppHost.region;
import static com.oblafen.mengma.AppHost.row;
import static com.oblafen.mengma.AppHost.screen;
import static com.oblafen.mengma.AppHost.session;
import static com.oblafen.mengma.AppHost.tabList;
import static com.oblafen.mengma.AppHost.tap;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.type;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    /**
     * Registers a fresh host with newHost and installs it with session(1, …) before launching, so
     * every test starts logged in on the host home with its own account; get() waits for the
     * launch future and throws if launching failed.
     */
    private static MainActivity hostHome() throws Exception {
        session(1, AppHost.newHost("password1"));
        return AppHost.launchHome().get();
    }

    /** How many of the pager's children are its current pages. */
    private static int pages(ViewPager pager) {
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // infoForChild is private in ViewPager, so it is called by reflection; it yields null
            // for a child the pager no longer tracks as one of its pages, so only tracked children
            // are counted.
            if (ReflectionHelpers.callInstanceMethod(ViewPager.class, pager, "infoForChild",
                    ReflectionHelpers.ClassParameter.from(View.class, pager.getChildAt(i))) != null) {
                n++;
            }
        }
        return n;
    }

    /**
     * Opens the shipment form from the home's enterStorageList entry and waits until
     * HostShipmentFragment is on top, the state the address and publishing tests start from.
     */
    private static MainActivity shipmentScreen() throws Exception {
        MainActivity a = hostHome();
        tap(a, R.id.enterStorageList);
        screen(a, HostShipmentFragment.class);
        return a;
    }

    /** From the address list: adds an address through the add screen and its region picker. */
    private static void addAddress(MainActivity a, String city, String district, String street) {
        tap(a, R.id.tvAdd);
        screen(a, HostAddressAddFragment.class);
        // The region picker is answered in two levels, city and then district, and the add screen
        // must be on top again before its area field is read.
        tap(a, R.id.kvlArea);
        region(a, city);
        region(a, district);
        screen(a, HostAddressAddFragment.class);
        // The area field joins city and district with one space, e.g. "杭州" and "西湖区" read "杭州
        // 西湖区".
        assertEquals(city + " " + district, kvl(a, R.id.kvlArea).getValueText());
        enter(a, R.id.kvlAddress, street);
        // Submitting returns to the address list, so callers pick the new address from that list's
        // rows.
        tap(a, R.id.tvSubmit);
        screen(a, HostAddressListFragment.class);
    }

    @Test
    public void hostHomeShowsBannersAndOpensItsEntries() throws Exception {
        MainActivity a = hostHome();
        // The chat library's user info provider is read from its static field; asking it for
        // "7001" must give back a user with that id, which shows the app registered a provider.
        RongIM.UserInfoProvider users = ReflectionHelpers.getStaticField(RongIM.class, "sUserInfoProvider");
        assertEquals("7001", ReflectionHelpers.getField(users.getUserInfo("7001"), "mUserId"));
        ViewPager banners = find(view(a, R.id.myViewPager), ViewPager.class);
        // Polls for up to ten seconds until the banner adapter holds two pages.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2, 10000);

        // Pages turned away from before their images arrive leave nothing behind in the pager.
        waitFor(() -> pages(banners) == 3, 10000);
        // Both image caches are cleared and the backend held, so the page switches below happen
        // before any image can arrive; release sits in finally so a failing switch never leaves
        // the backend blocked.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        AppHost.backend().hold();
        try {
            // Switching 1, 0, 1 without smooth scrolling makes the pager create and drop page
            // views while their image loads are still pending.
            banners.setCurrentItem(1, false);
            banners.setCurrentItem(0, false);
            banners.setCurrentItem(1, false);
        } finally {
            AppHost.backend().release();
        }
        // Once the pending loads finish, both the tracked page count and the raw child count must
        // be three, so no page view from a dropped page stays attached.
        waitFor(() -> pages(banners) == 3, 10000);
        assertEquals(3, banners.getChildCount());

        tap(a, R.id.enterStorageList);
        screen(a, HostShipmentFragment.class);
        back(a, HostHomeFragment.class);
        tap(a, R.id.enterOrderList);
        screen(a, HostOrderTabFragment.class);
        // Each of the three order tabs, from the last to the first, must get its empty view set
        // within five seconds.
        for (int tab = 2; tab >= 0; tab--) {
            ListView list = tabList(a, tab);
            waitFor(() -> list.getEmptyView() != null, 5000);
        }
        back(a, HostHomeFragment.class);
        tap(a, R.id.enterCenter);
        screen(a, HostCenterFragment.class);
    }

    @Test
    public void hostAddsPicksAndDeletesAnAddressKeptInTheHistory() throws Exception {
        MainActivity a = shipmentScreen();
        tap(a, R.id.kvlStart);
        screen(a, HostAddressListFragment.class);
        tap(a, R.id.tvAdd);
        screen(a, HostAddressAddFragment.class);
        // Submitting with no address entered shows the fill-in toast and leaves the add screen on
        // top.
        tap(a, R.id.tvSubmit);
        assertEquals("请填写新增地址", lastToast());
        assertTrue(top(a) instanceof HostAddressAddFragment);
        back(a, HostAddressListFragment.class);

        // The street is entered with spaces at both ends and inside; the row and the start field
        // show it with every space removed: " 文三路 100号 " becomes "文三路100号".
        addAddress(a, "杭州", "西湖区", " 文三路 100号 ");
        View row = row(a, R.id.lvList, 1, 0);
        // The row's texts read the area, then the street, each followed by a newline.
        assertEquals("杭州 西湖区\n文三路100号\n", AppHost.texts(row));
        // Clicking the row's top layer picks the address and returns to the shipment form, whose
        // start field then shows only the street.
        click(row.findViewById(R.id.llTopLayer));
        screen(a, HostShipmentFragment.class);
        assertEquals("文三路100号", kvl(a, R.id.kvlStart).getValueText());

        tap(a, R.id.kvlStart);
        screen(a, HostAddressListFragment.class);
        row = row(a, R.id.lvList, 1, 0);
        View surface = row.findViewById(R.id.llTopLayer);
        // The swipe must move the top layer to the left of its parent, uncovering the trash button
        // beneath; getLeft is checked before that button is clicked.
        swipeLeft(row.findViewById(R.id.slLayout));
        assertTrue(surface.getLeft() < 0);
        click(row.findViewById(R.id.trash));
        // Deleting asks for confirmation, after which the list must empty itself.
        confirm();
        waitFor(() -> ((ListView) view(a, R.id.lvList)).getCount() == 0, 5000);
        // Leaving and reopening the list checks that the deleted address does not come back when
        // the list loads again and that the empty view shows.
        back(a, HostShipmentFragment.class);
        tap(a, R.id.kvlStart);
        screen(a, HostAddressListFragment.class);
        waitFor(() -> view(a, R.id.llEmpty).getVisibility() == View.VISIBLE, 5000);
        assertEquals(0, ((ListView) view(a, R.id.lvList)).getCount());
    }

    /** Drags the surface of a SwipeLayout to the left, as a finger would, and holds it there. */
    private static void swipeLeft(View swipe) {
        // Starts 10 px in from the right edge at mid-height; ten moves 10 ms apart each go 40 px
        // further left, so the finger ends 400 px left of where it began; no ACTION_UP is sent, so
        // the drag stays held.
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
        MainActivity a = shipmentScreen();
        // Pressing next on the empty form only shows the fill-in toast.
        tap(a, R.id.btnNext);
        assertEquals("请填写相应资料后提交", lastToast());

        // The street from AppHost.street is the pickup and, at the end, the key of the driver's
        // search, so the driver's results are tied to this shipment by it.
        String street = AppHost.street();
        tap(a, R.id.kvlStart);
        screen(a, HostAddressListFragment.class);
        addAddress(a, "杭州", "西湖区", street);
        click(row(a, R.id.lvList, 1, 0).findViewById(R.id.llTopLayer));
        screen(a, HostShipmentFragment.class);
        tap(a, R.id.kvlEnd);
        screen(a, HostAddressListFragment.class);
        addAddress(a, "上海", "徐汇区", "漕溪路1号");
        // With the Hangzhou address already in the history the list has two rows, and the end
        // address is picked from the second.
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.llTopLayer));
        screen(a, HostShipmentFragment.class);
        // The expected distance and time are fetched by calling the route service directly with
        // the two city names; the form must show that path length and put use_time into the
        // send-date field.
        RouteResponse route = AppHost.call(new TransportService.getPathLength("杭州", "上海"));
        waitFor(() -> kvl(a, R.id.kvlPath).getValueText().equals(route.data.path_length), 5000);
        assertEquals(route.data.use_time, kvl(a, R.id.kvlSendDate).getValueText());

        enter(a, R.id.kvlLoadMobile, "13900000001");
        enter(a, R.id.kvlReceiveMobile, "13900000002");
        choose(a, R.id.kvlGoodsType, "钢材");
        tap(a, R.id.kvlSend);
        pickPlus(a, "平台调度");
        enter(a, R.id.kvlGoodsWeight, "30");
        choose(a, R.id.kvlCarType, "平板");
        choose(a, R.id.kvlCarLength, "6.8米");
        choose(a, R.id.kvlCarWeight, "20吨");
        choose(a, R.id.kvlGoodsWeightUnit, "吨");
        choose(a, R.id.kvlCarStatus, "有篷布", "有GPS");
        enter(a, R.id.kvlFee, "100");
        choose(a, R.id.kvlPrePay, "现付");
        enter(a, R.id.kvlLossArea, "1");
        enter(a, R.id.kvlSinglePrice, "3000");
        assertEquals("平台调度", kvl(a, R.id.kvlSend).getValueText());
        // The extra-options switch is turned on, a remark typed, next pressed and backed out of,
        // then the switch turned off before the real next; the driver's items at the end must
        // carry an empty remark.
        click(kvl(a, R.id.kvlOther).getSwitcher());
        AppHost.setText(a, R.id.metRemark, "需冷藏");
        tap(a, R.id.btnNext);
        back(a, HostShipmentFragment.class);
        click(kvl(a, R.id.kvlOther).getSwitcher());
        tap(a, R.id.btnNext);
        screen(a, HostShipmentBatchListFragment.class);

        assertEquals("30.0 吨", kvl(a, R.id.kvlWeight).getValueText());
        tap(a, R.id.btnAdd);
        tap(a, R.id.btnAdd);
        // Batch one gets 20, leaving 10 of the 30; 40 typed into batch two is refused with the
        // too-large toast and 5 is accepted, so submitting leaves 30 − 20 − 5 = 5 and shows "5.0
        // 吨".
        click(row(a, R.id.lvList, 2, 0).findViewById(R.id.kvlNum));
        type("20");
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.kvlNum));
        type("40");
        assertEquals("输入批次过大", lastToast());
        type("5");
        tap(a, R.id.btnSubmit);
        assertEquals("还有剩余货物，请继续分配", lastToast());
        assertEquals("5.0 吨", kvl(a, R.id.kvlSurplusWeight).getValueText());
        assertTrue(top(a) instanceof HostShipmentBatchListFragment);

        View first = row(a, R.id.lvList, 2, 0);
        // The first ten characters of the start date are its yyyy-MM-dd day; the expiry date
        // picker may not go past that day, so its max date formatted the same way must equal it.
        String startDay = ((KeyValueLayout) first.findViewById(R.id.kvlStartDate)).getValueText().substring(0, 10);
        click(first.findViewById(R.id.kvlExpiredDate));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        assertEquals(startDay, day.format(datePicker.getDatePicker().getMaxDate()));
        // Confirming the date opens a time picker; with 18:30 set, the row must show the start day
        // followed by " 18:30".
        click(datePicker.getButton(Dialog.BUTTON_POSITIVE));
        android.app.TimePickerDialog timePicker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(18, 30);
        click(timePicker.getButton(Dialog.BUTTON_POSITIVE));
        waitFor(() -> ((KeyValueLayout) row(a, R.id.lvList, 2, 0).findViewById(R.id.kvlExpiredDate))
                .getValueText().equals(startDay + " 18:30"), 5000);

        // Raising batch two from 5 to 10 makes 20 + 10 = 30, so nothing is left and submit opens
        // the summary dialog instead of the surplus toast.
        click(row(a, R.id.lvList, 2, 1).findViewById(R.id.kvlNum));
        type("10");
        tap(a, R.id.btnSubmit);
        Dialog summary = ShadowDialog.getLatestDialog();
        String shown = AppHost.texts(summary.getWindow().getDecorView());
        // The summary must name both full addresses, the goods type with its total weight, and the
        // freight per ton.
        assertTrue(shown, shown.contains("杭州 西湖区 " + street) && shown.contains("上海 徐汇区 漕溪路1号")
                && shown.contains("钢材 30.0吨") && shown.contains("100 元/吨"));
        click(summary.findViewById(R.id.btnNext));
        screen(a, HostShipmentConfirmFragment.class);

        List<String> seen = new ArrayList<>();
        // A new driver searching by the street must see exactly the two batches; only the first
        // got an expiry, so the second is checked only for its 10 and its 100.
        for (TransportItem item : AppHost.driverSees(AppHost.newDriver("password1"), street)) {
            seen.add(item.goods_weight + " " + item.goods_price + " " + item.expired_date + " " + item.to_address);
            assertEquals("", item.getRemark());
        }
        assertEquals(2, seen.size());
        assertEquals("20 100 " + startDay + " 18:30 漕溪路1号", seen.get(0));
        assertTrue(seen.get(1), seen.get(1).startsWith("10 100 "));
    }
}
