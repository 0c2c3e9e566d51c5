/*
 * Drives the app's settings, profile, avatar and points screens end to end under Robolectric and
 * checks what they show and what the backend stores. Each test signs in through AppHost as a new
 * driver (role 0) or host (role 1), launches MainActivity, taps views by id and waits until the
 * top fragment and its texts match. AppHost.backend().hold() and release() bracket the steps that
 * must run while replies are held back; release sits in a finally so a failed step does not leave
 * later waits stuck. The private helpers set up finished orders, imitate a fling to the end of a
 * list and open a screen then leave it before its reply lands.
 */
package com.oblafen.mengma;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblafen.mengma.common.fragment.SettingFragment;
import com.oblafen.mengma.common.fragment.UserScoreFragment;
import com.oblafen.mengma.common.fragment.WebFragment;
import com.oblafen.mengma.driver.DriverCenterFragment;
import com.oblafen.mengma.driver.DriverHomeFragment;
import com.oblafen.mengma.host.HostCenterFragment;
import com.oblafen.mengma.host.HostHomeFragment;
import com.oblafen.mengma.host.HostOrderTabFragment;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.initialize.BankDetailedFragment;
import com.oblafen.mengma.initialize.DriverDetailedFragment;
import com.oblafen.mengma.initialize.HostDetailedFragment;
import com.oblafen.mengma.initialize.UserTypeSwitcherFragment;
import com.oblafen.mengma.photo.PhotoViewActivity;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.HostInfoResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.umeng.message.PushAgent;

import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;

import static com.oblafen.mengma.AppHost.back;
import static com.oblafen.mengma.AppHost.choose;
import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.enter;
import static com.oblafen.mengma.AppHost.find;
import static com.oblafen.mengma.AppHost.items;
import static com.oblafen.mengma.AppHost.kvl;
import static com.oblafen.mengma.AppHost.launchHome;
import static com.oblafen.mengma.AppHost.newDriver;
import static com.oblafen.mengma.AppHost.newHost;
import static com.oblafen.mengma.AppHost.photo;
import static com.oblafen.mengma.AppHost.region;
import static com.oblafen.mengma.AppHost.screen;
import static com.oblafen.mengma.AppHost.session;
import static com.oblafen.mengma.AppHost.toast;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.unchecked;
import static com.oblafen.mengma.AppHost.tap;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Job 8: settings switches persist and drive push; update check, cache, share, about and switch user answer.
     * Run as a guest: with a stored session the switcher logs straight back into the role's home.
     */
    @Test
    public void settingsSwitchesAndEntries() throws Exception {
        // Launched with no stored session, so the role switcher shows first; tapping the client
        // entry opens the driver home.
        MainActivity a = AppHost.launch().get();
        screen(a, UserTypeSwitcherFragment.class);
        tap(a, R.id.mcClient);
        screen(a, DriverHomeFragment.class);
        openSettings(a);
        assertEquals("1.0", kvl(a, R.id.kvlVersion).getValueText());

        // Push is turned off and TTS on, in that order; TTS reads true after one click, so it
        // starts unchecked.
        click(kvl(a, R.id.kvlPush).getSwitcher());
        click(kvl(a, R.id.kvlPushTts).getSwitcher());
        assertFalse(AppHost.pref().needPush().get());
        assertFalse(PushAgent.getInstance(a).isEnabled());
        assertTrue(AppHost.pref().needTts().get());
        // Leaving and reopening settings rebuilds the switches from stored preferences, which
        // proves both values were persisted and not just drawn.
        back(a, DriverHomeFragment.class);
        openSettings(a);
        assertFalse(kvl(a, R.id.kvlPush).getSwitcher().isChecked());
        assertTrue(kvl(a, R.id.kvlPushTts).getSwitcher().isChecked());
        click(kvl(a, R.id.kvlPush).getSwitcher());
        assertTrue(AppHost.pref().needPush().get());
        assertTrue(PushAgent.getInstance(a).isEnabled());

        tap(a, R.id.kvlVersion);
        toast("当前已是最新版本");

        String cached = "http://127.0.0.1/cached.png";
        // Seeds the image disk cache with a three-byte entry so that clearing the cache has an
        // effect the test can observe.
        ImageLoader.getInstance().getDiskCache().save(cached, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(ImageLoader.getInstance().getDiskCache().get(cached).exists());
        tap(a, R.id.kvlclearCache);
        toast("图片缓存已清除");
        assertFalse(ImageLoader.getInstance().getDiskCache().get(cached).exists());

        tap(a, R.id.KvlShare);
        toast("分享成功");

        tap(a, R.id.kvlAbout);
        screen(a, WebFragment.class);
        assertEquals("http://api.company.example/aboutus", shadowOf((WebView) view(a, R.id.webView)).getLastLoadedUrl());
        back(a, SettingFragment.class);

        // Switching user pops back to the role switcher with one back-stack entry left. Choosing
        // the other role then opens the host home, not the driver one.
        tap(a, R.id.kvlChangeUser);
        screen(a, UserTypeSwitcherFragment.class);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        tap(a, R.id.mcHome);
        screen(a, HostHomeFragment.class);
    }

    /** Job 9, driver: profile, vehicle, bank card and licences are filled in, refused until complete, saved; the centre shows them; the avatar uploads. */
    @Test
    public void driverProfileBankAndAvatar() throws Exception {
        String[] driver = newDriver("password1");
        // Stores a session for role 0, so launchHome opens driver screens; driver[2] is the mobile
        // the centre shows.
        session(0, driver);
        String mobile = driver[2];
        MainActivity a = launchHome().get();
        tap(a, R.id.tvCenter);
        waitFor(() -> top(a) instanceof DriverCenterFragment
                && "您尚未进行身份审核，点击完善资料".equals(kvl(a, R.id.kvlDetail).getValueText()), 10000);
        assertEquals(mobile, kvl(a, R.id.kvlMobile).getValueText());
        assertEquals("0", kvl(a, R.id.kvlPoint).getValueText());

        tap(a, R.id.kvlDetail);
        waitFor(() -> top(a) instanceof DriverDetailedFragment && "未绑定".equals(kvl(a, R.id.kvlBankCard).getValueText()), 10000);
        assertEquals(mobile, kvl(a, R.id.kvlMobile).getValueText());
        // Submitting an empty form is refused before any field is checked one by one.
        tap(a, R.id.btnSubmit);
        toast("请填写相应资料后提交");
        // The name is entered with a space and read back without it, so the field drops spaces.
        enter(a, R.id.kvlName, "张 三");
        enter(a, R.id.kvlIdCard, "110101199001011234");
        enter(a, R.id.kvlCarId, "京A12345");
        choose(a, R.id.kvlCarType, "厢式");
        choose(a, R.id.kvlCarLength, "6.8米");
        choose(a, R.id.kvlCarWeight, "20吨");
        choose(a, R.id.kvlCarGoods, "钢材", "食品");
        // Reopens the goods picker, clicks its first cell and cancels; the value stays at the two
        // earlier picks, so a cancelled dialog discards its clicks.
        tap(a, R.id.kvlCarGoods);
        Dialog goods = ShadowDialog.getLatestDialog();
        ((GridView) goods.findViewById(R.id.gvSelecter)).performItemClick(null, 0, 0);
        goods.cancel();
        assertEquals("张三", kvl(a, R.id.kvlName).getValueText());
        assertEquals("厢式", kvl(a, R.id.kvlCarType).getValueText());
        assertEquals("钢材,食品", kvl(a, R.id.kvlCarGoods).getValueText());
        // With every text field filled, the next refusal is the missing bank card, which comes
        // before any photo check.
        tap(a, R.id.btnSubmit);
        toast("请填写银行卡信息");

        tap(a, R.id.kvlBankCard);
        screen(a, BankDetailedFragment.class);
        tap(a, R.id.tv_submit);
        toast("请填写剩余资料");
        enter(a, R.id.kvl_name, "张三");
        enter(a, R.id.kvl_bank_id, "6222 0000 1111 2222");
        enter(a, R.id.kvl_bank_deposit, "朝阳支行");
        tap(a, R.id.kvl_bank);
        ListView banks = find(a.getWindow().getDecorView(), ListView.class);
        // Item positions count the list's header rows, so the header count is added to reach the
        // fifth bank row.
        banks.performItemClick(null, banks.getHeaderViewsCount() + 4, 0);
        assertEquals("招商银行", kvl(a, R.id.kvl_bank).getValueText());
        tap(a, R.id.tv_submit);
        // A valid bank form returns to the detail page, which now reports the card as bound.
        waitFor(() -> top(a) instanceof DriverDetailedFragment && "已绑定".equals(kvl(a, R.id.kvlBankCard).getValueText()), 5000);

        // Photos are demanded one at a time, driving licence before vehicle licence, and only
        // after both does submission succeed.
        tap(a, R.id.btnSubmit);
        toast("请上传驾驶证");
        photo(a, R.id.ivDriverPic);
        tap(a, R.id.btnSubmit);
        toast("请上传行驶证");
        photo(a, R.id.ivCarPic);
        tap(a, R.id.btnSubmit);
        toast("提交成功");
        waitFor(() -> top(a) instanceof DriverCenterFragment
                && "您已通过审核，点击修改个人资料".equals(kvl(a, R.id.kvlDetail).getValueText()), 10000);
        assertEquals("张三", ((CollapsingToolbarLayout) view(a, R.id.collapsing_toolbar)).getTitle());

        // Reads the stored profile straight from the backend. The coded fields are the values
        // saved for the picks above, and the spaces typed into the card number are gone.
        DriverInfoResponse.Driver d = AppHost.call(new MemberService.getDriverInfo()).getDriver();
        assertEquals("张三", d.getName());
        assertEquals("110101199001011234", d.getCertificate());
        assertEquals("京A12345", d.getCarId());
        assertEquals("3", d.getCarType());
        assertEquals("2", d.getCarLength());
        assertEquals("20", d.getCarLoad());
        assertEquals(2, d.getVanGoods().size());
        assertEquals("5", d.getCardBankId());
        assertEquals("招商银行", d.getCardBank());
        assertEquals("6222000011112222", d.getCardNumber());
        assertEquals("张三", d.getCardOwner());
        assertFalse(d.getDriverPic().isEmpty() || d.getCarHeadPic().isEmpty());

        tap(a, R.id.kvlDetail);
        waitFor(() -> top(a) instanceof DriverDetailedFragment && "张三".equals(kvl(a, R.id.kvlName).getValueText())
                && "已绑定".equals(kvl(a, R.id.kvlBankCard).getValueText()), 10000);
        assertEquals("20吨", kvl(a, R.id.kvlCarWeight).getValueText());
        back(a, DriverCenterFragment.class);

        photo(a, R.id.userAvatar);
        // unchecked wraps the backend call so it can run inside the lambda; the wait polls until
        // the uploaded avatar path is no longer empty.
        waitFor(() -> !unchecked(() -> AppHost.call(new MemberService.getDriverInfo()).getDriver().getHeadPic()).isEmpty(), 10000);
    }

    /** Job 9, host: company profile with area and photos is saved under the right names and shown again; the centre shows it; the avatar uploads. */
    @Test
    public void hostCompanyProfileAndAvatar() throws Exception {
        String[] host = newHost("password1");
        session(1, host);
        String mail = host[2];
        MainActivity a = launchHome().get();
        // Replies are held while the centre opens and its points entry is tapped, so the tap comes
        // before any profile data has arrived.
        AppHost.backend().hold();
        try {
            tap(a, R.id.enterCenter);
            screen(a, HostCenterFragment.class);
            tap(a, R.id.kvlPoint);
        } finally {
            AppHost.backend().release();
        }
        waitFor(() -> top(a) instanceof HostCenterFragment
                && "您尚未进行身份审核，点击完善资料".equals(kvl(a, R.id.kvlDetail).getValueText()), 10000);
        // Before the profile is filled in, the host's contact field shows the address host[2] it
        // signed up with; the number typed below replaces it in the stored profile.
        assertEquals(mail, kvl(a, R.id.kvlMobile).getValueText());
        assertEquals("0", kvl(a, R.id.kvlPoint).getValueText());

        tap(a, R.id.kvlDetail);
        screen(a, HostDetailedFragment.class);
        enter(a, R.id.kvlMobile, "13900001111");
        enter(a, R.id.kvlName, "李四");
        enter(a, R.id.kvlIdCard, "310101198001011234");
        enter(a, R.id.kvlCompanyName, "四海物流有限公司");
        enter(a, R.id.kvlCompanyAddressDetail, "建国路88号");
        tap(a, R.id.kvlCompanyAddressArea);
        // Picks a province and then a district; the picker then returns to the detail page.
        region(a, "北京");
        region(a, "朝阳区");
        screen(a, HostDetailedFragment.class);
        // Right after picking, the area text ends with a trailing space. When the saved profile is
        // loaded again it reads without one, and both forms are asserted.
        assertEquals("北京 朝阳区 ", kvl(a, R.id.kvlCompanyAddressArea).getValueText());
        tap(a, R.id.tvSubmit);
        toast("请上传身份证/驾照");
        photo(a, R.id.ivContactPic);
        tap(a, R.id.tvSubmit);
        toast("请上传公司营业执照");
        photo(a, R.id.ivCompanyPic);
        tap(a, R.id.tvSubmit);
        toast("提交成功");
        waitFor(() -> top(a) instanceof HostCenterFragment
                && "您已通过审核，点击修改个人资料".equals(kvl(a, R.id.kvlDetail).getValueText()), 10000);
        assertEquals("四海物流有限公司", ((CollapsingToolbarLayout) view(a, R.id.collapsing_toolbar)).getTitle());

        HostInfoResponse.Host h = AppHost.call(new MemberService.getHostInfo()).getHost();
        assertEquals("李四", h.getUserName());
        assertEquals("四海物流有限公司", h.getName());
        assertEquals("13900001111", h.getMobile());
        assertEquals("朝阳区", h.getDistrictName());
        // Both uploaded pictures must have non-empty stored paths.
        assertFalse(h.getCertificatePic().isEmpty() || h.getCompanyLicencePic().isEmpty());

        tap(a, R.id.kvlDetail);
        waitFor(() -> top(a) instanceof HostDetailedFragment && "李四".equals(kvl(a, R.id.kvlName).getValueText()), 10000);
        assertEquals("四海物流有限公司", kvl(a, R.id.kvlCompanyName).getValueText());
        assertEquals("北京 朝阳区", kvl(a, R.id.kvlCompanyAddressArea).getValueText());
        back(a, HostCenterFragment.class);

        photo(a, R.id.userAvatar);
        waitFor(() -> !unchecked(() -> AppHost.call(new MemberService.getHostInfo()).getHost().getHeadPic()).isEmpty(), 10000);
    }

    /** Job 8, driver: an avatar picked from a gallery whose provider answers no cursor for its columns is shown and uploaded. */
    @Test
    public void avatarPickedFromAGalleryWithoutCursor() throws Exception {
        session(0, newDriver("password1"));
        MainActivity a = launchHome().get();
        tap(a, R.id.tvCenter);
        waitFor(() -> top(a) instanceof DriverCenterFragment, 10000);
        tap(a, R.id.userAvatar);
        // The avatar dialog's second item starts PhotoViewActivity with a pick intent, which is
        // captured here and used to build the viewer by hand.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), pick.getComponent().getClassName());
        // Gallery opens the file by the URI's last segment inside the cache folder, so this name
        // must match the one in the result URI below.
        AppHost.jpeg("picked.jpg");
        // Registers Gallery under the authority used by the result URI, so resolving that URI
        // reaches its openFile.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, pick).setup().get();
        // The viewer's own next started activity is the gallery request; answering it with
        // RESULT_OK and the content URI drives the path where no cursor is available.
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/picked.jpg")));
        assertTrue(viewer.isFinishing());
        waitFor(() -> !unchecked(() -> AppHost.call(new MemberService.getDriverInfo()).getDriver().getHeadPic()).isEmpty(), 10000);
    }

    /** A gallery app's provider: it opens the picked file from the cache folder and answers no query. */
    public static class Gallery extends AppHost.MediaScanner {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only; ParcelFileDescriptor.open throws FileNotFoundException if
            // the named file is not in the cache folder.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** Job 10: a finished order earns points; the driver's centre shows them (a tap before they arrive stays there) and the history lists the record. */
    @Test
    public void pointsHistoryListsBackendRecords() throws Exception {
        // One finished order of weight 5; the centre then shows 10 points and the history one
        // record.
        String order = finishedOrders(10, 1, "5");

        // With a car weight stored, home asks for no driver info, so the centre has none before its own reply.
        AppHost.pref().edit().car_weigth().put("10").apply();
        MainActivity a = launchHome().get();
        // With replies held, tapping the points entry leaves the centre on top, since it has no
        // points to show yet.
        AppHost.backend().hold();
        try {
            tap(a, R.id.tvCenter);
            screen(a, DriverCenterFragment.class);
            tap(a, R.id.kvlPoint);
            assertTrue(top(a) instanceof DriverCenterFragment);
        } finally {
            AppHost.backend().release();
        }
        waitFor(() -> top(a) instanceof DriverCenterFragment && "10".equals(kvl(a, R.id.kvlPoint).getValueText()), 10000);
        tap(a, R.id.kvlPoint);
        waitFor(() -> top(a) instanceof UserScoreFragment && view(a, R.id.llScoreCount).getVisibility() == View.VISIBLE, 10000);
        assertEquals(1, items(view(a, R.id.listView)));
        // Collects all texts under the score screen so one string can be searched for the total,
        // the order's record and its +10.
        String shown = AppHost.texts(top(a).getView());
        assertTrue(shown, shown.contains("当前可用积分共计：10分"));
        assertTrue(shown, shown.contains("运单完成奖励 " + order));
        assertTrue(shown, shown.contains("+10"));
    }

    /** Job 10: a page of the history that fails while the network is down is loaded once it is back. */
    @Test
    public void pointsHistoryPageFailedOfflineLoadsLater() throws Exception {
        // Twenty-one finished orders at 10 points each give the 210 points below and 21 history
        // records, one more than the first page of 20.
        finishedOrders(21, 21, "1");

        MainActivity a = launchHome().get();
        tap(a, R.id.tvCenter);
        waitFor(() -> top(a) instanceof DriverCenterFragment && "210".equals(kvl(a, R.id.kvlPoint).getValueText()), 10000);
        tap(a, R.id.kvlPoint);
        waitFor(() -> top(a) instanceof UserScoreFragment && view(a, R.id.llScoreCount).getVisibility() == View.VISIBLE, 10000);
        ListView list = view(a, R.id.listView);
        assertEquals(20, items(list));

        NetworkInfo net = ((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Marks the active network as disconnected so the next page request fails. The finally
        // restores it even if the wait times out, so later tests still have a network.
        shadowOf(net).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        try {
            scrollToEnd(list);
            View footer = find(list, LoadMoreDefaultFooterView.class);
            // The load-more footer hides again once the failed attempt is over, and the list still
            // has 20 rows.
            waitFor(() -> footer.getVisibility() != View.VISIBLE, 10000);
        } finally {
            shadowOf(net).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
        // A second scroll to the end with the network back loads the twenty-first record.
        scrollToEnd(list);
        waitFor(() -> items(list) == 21, 10000);
    }

    /** A new driver, signed in, with count finished orders of weight on one batch of a new host's; returns the last order. */
    private static String finishedOrders(double batch, int count, String weight) throws Exception {
        // A new host publishes the batch; the session then switches to a new driver, who takes
        // each order while the host finishes it.
        String[] host = newHost("password1");
        session(1, host);
        GoodsInfo goods = new GoodsInfo();
        goods.from_city = 1101;
        goods.to_city = 3101;
        goods.goods_price = "100";
        goods.driver_report = "0";
        // Only the first published batch is used; all count orders are taken on it.
        String batchId = AppHost.publish(AppHost.batches(goods, batch)).get(0).batch_id;
        String[] driver = newDriver("password1");
        session(0, driver);
        String order = null;
        for (int i = 0; i < count; i++) {
            order = AppHost.takeOrder(driver, batchId, weight);
            AppHost.finishOrder(host, order, weight);
        }
        // Returns null when count is 0, since the loop never runs.
        return order;
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling to the end does. */
    private static void scrollToEnd(ListView list) {
        // Selection moves the list but reports no scroll state, so the idle state a fling ends
        // with is sent by hand below.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, 5000);
        // Reads the listener AbsListView keeps; if none were set this would throw a
        // NullPointerException on the next line.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Job 9: the driver's centre shows the profile it received last time while a fresh reply is on its way. */
    @Test
    public void centreShowsTheLastProfileWhileTheReplyIsOnItsWay() throws Exception {
        String[] driver = newDriver("password1");
        session(0, driver);
        MainActivity a = launchHome().get();
        tap(a, R.id.tvCenter);
        // The first visit fetches the profile, and the centre keeps it for later visits.
        waitFor(() -> top(a) instanceof DriverCenterFragment && driver[2].equals(kvl(a, R.id.kvlMobile).getValueText()), 10000);
        back(a, DriverHomeFragment.class);

        AppHost.backend().hold();
        try {
            // On the second visit replies are held, so the mobile and detail texts can only come
            // from the profile received the first time.
            tap(a, R.id.tvCenter);
            waitFor(() -> top(a) instanceof DriverCenterFragment && driver[2].equals(kvl(a, R.id.kvlMobile).getValueText()), 10000);
            assertEquals("您尚未进行身份审核，点击完善资料", kvl(a, R.id.kvlDetail).getValueText());
        } finally {
            AppHost.backend().release();
        }
    }

    /** Leaving either centre, 我的积分 or 我的货源 while its reply is on its way: the reply does nothing and the screen below works. */
    @Test
    public void leavingAScreenBeforeItsReplyLands() throws Exception {
        session(0, newDriver("password1"));
        MainActivity a = launchHome().get();
        // With replyFirst false, the centre's reply lands only after its view is gone; the next
        // visit must still fill in the points.
        openAndLeave(a, R.id.tvCenter, DriverCenterFragment.class, DriverHomeFragment.class, false);
        tap(a, R.id.tvCenter);
        waitFor(() -> top(a) instanceof DriverCenterFragment && "0".equals(kvl(a, R.id.kvlPoint).getValueText()), 10000);
        // With replyFirst true, the score screen's reply is handled just before going back, so the
        // UI updates it posts run after the screen has left.
        openAndLeave(a, R.id.kvlPoint, UserScoreFragment.class, DriverCenterFragment.class, true);
        tap(a, R.id.kvlPoint);
        waitFor(() -> top(a) instanceof UserScoreFragment && view(a, R.id.llScoreCount).getVisibility() == View.VISIBLE, 10000);

        session(1, newHost("password1"));
        MainActivity h = launchHome().get();
        // The host centre and the order list are checked the same way, in both orders.
        openAndLeave(h, R.id.enterCenter, HostCenterFragment.class, HostHomeFragment.class, true);
        openAndLeave(h, R.id.enterOrderList, HostOrderTabFragment.class, HostHomeFragment.class, false);
        tap(h, R.id.enterCenter);
        waitFor(() -> top(h) instanceof HostCenterFragment && "0".equals(kvl(h, R.id.kvlPoint).getValueText()), 10000);
    }

    /**
     * Opens a screen, its replies held back, and goes back from it: its replies land after its view is gone,
     * or (replyFirst) are handled just before, so that the UI updates they post run after.
     */
    private static void openAndLeave(MainActivity a, int entry, Class<?> screen, Class<?> below, boolean replyFirst) throws Exception {
        AppHost.backend().hold();
        try {
            tap(a, entry);
            screen(a, screen);
            // Gives the screen time to send its requests before anything is released.
            AppHost.settle(300);
            if (replyFirst) {
                AppHost.backend().release();
                // Lets the released replies be handled before going back, so only their posted UI
                // updates are left to run after.
                Thread.sleep(500);
            }
            back(a, below);
        } finally {
            AppHost.backend().release();
        }
        // Gives late replies and the updates they post time to run against the screen that is
        // gone.
        AppHost.settle(1000);
    }

    private static void openSettings(MainActivity a) {
        // Settings is opened through the activity's options menu item, not a view tap.
        shadowOf(a).clickMenuItem(R.id.actionSettings);
        screen(a, SettingFragment.class);
    }
}
