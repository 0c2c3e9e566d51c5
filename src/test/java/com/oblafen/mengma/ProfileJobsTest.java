package com.oblafen.mengma;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblafen.mengma.common.fragment.SettingFragment;
import com.oblafen.mengma.common.fragment.UserScoreFragment;
import com.oblafen.mengma.common.fragment.WebFragment;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.driver.DriverCenterFragment;
import com.oblafen.mengma.driver.DriverHomeFragment;
import com.oblafen.mengma.host.HostCenterFragment;
import com.oblafen.mengma.host.HostHomeFragment;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.initialize.BankDetailedFragment;
import com.oblafen.mengma.initialize.DriverDetailedFragment;
import com.oblafen.mengma.initialize.HostDetailedFragment;
import com.oblafen.mengma.initialize.UserTypeSwitcherFragment;
import com.oblafen.mengma.common.fragment.AddressSearchFragment;
import com.oblafen.mengma.photo.PhotoViewActivity;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.HostInfoResponse;
import com.oblafen.mengma.service.models.MailVerifyResponse;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.models.RegionSite;
import com.oblafen.mengma.service.models.RegisterResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.service.requests.TransportService;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.oblafen.mengma.AppHost.click;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private static final Random RND = new Random();

    /**
     * Job 8: settings switches persist and drive push; update check, cache, share, about and switch user answer.
     * Run as a guest: with a stored session the switcher logs straight back into the role's home.
     */
    @Test
    public void settingsSwitchesAndEntries() throws Exception {
        MainActivity a = AppHost.launch().get();
        screen(a, UserTypeSwitcherFragment.class);
        click(view(a, R.id.mcClient));
        screen(a, DriverHomeFragment.class);
        openSettings(a);
        assertEquals("1.0", kvl(a, R.id.kvlVersion).getValueText());

        click(kvl(a, R.id.kvlPush).getSwitcher());
        click(kvl(a, R.id.kvlPushTts).getSwitcher());
        assertFalse(AppHost.pref().needPush().get());
        assertFalse(PushAgent.getInstance(a).isEnabled());
        assertTrue(AppHost.pref().needTts().get());
        a.onBackPressed();
        screen(a, DriverHomeFragment.class);
        openSettings(a);
        assertFalse(kvl(a, R.id.kvlPush).getSwitcher().isChecked());
        assertTrue(kvl(a, R.id.kvlPushTts).getSwitcher().isChecked());
        click(kvl(a, R.id.kvlPush).getSwitcher());
        assertTrue(AppHost.pref().needPush().get());
        assertTrue(PushAgent.getInstance(a).isEnabled());

        click(view(a, R.id.kvlVersion));
        toast("当前已是最新版本");

        String cached = "http://127.0.0.1/cached.png";
        ImageLoader.getInstance().getDiskCache().save(cached, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(ImageLoader.getInstance().getDiskCache().get(cached).exists());
        click(view(a, R.id.kvlclearCache));
        toast("图片缓存已清除");
        assertFalse(ImageLoader.getInstance().getDiskCache().get(cached).exists());

        click(view(a, R.id.KvlShare));
        toast("分享成功");

        click(view(a, R.id.kvlAbout));
        screen(a, WebFragment.class);
        assertEquals("http://api.company.example/aboutus", shadowOf((WebView) view(a, R.id.webView)).getLastLoadedUrl());
        a.onBackPressed();
        screen(a, SettingFragment.class);

        click(view(a, R.id.kvlChangeUser));
        screen(a, UserTypeSwitcherFragment.class);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        click(view(a, R.id.mcHome));
        screen(a, HostHomeFragment.class);
    }

    /** Job 9, driver: profile, vehicle, bank card and licences are filled in, refused until complete, saved; the centre shows them; the avatar uploads. */
    @Test
    public void driverProfileBankAndAvatar() throws Exception {
        String mobile = newDriver();
        MainActivity a = AppHost.launch().get();
        screen(a, DriverHomeFragment.class);
        click(view(a, R.id.tvCenter));
        waitFor(() -> top(a) instanceof DriverCenterFragment
                && "您尚未进行身份审核，点击完善资料".equals(kvl(a, R.id.kvlDetail).getValueText()), 10000);
        assertEquals(mobile, kvl(a, R.id.kvlMobile).getValueText());
        assertEquals("0", kvl(a, R.id.kvlPoint).getValueText());

        click(view(a, R.id.kvlDetail));
        waitFor(() -> top(a) instanceof DriverDetailedFragment && "未绑定".equals(kvl(a, R.id.kvlBankCard).getValueText()), 10000);
        assertEquals(mobile, kvl(a, R.id.kvlMobile).getValueText());
        click(view(a, R.id.btnSubmit));
        toast("请填写相应资料后提交");
        type(a, R.id.kvlName, "张 三");
        type(a, R.id.kvlIdCard, "110101199001011234");
        type(a, R.id.kvlCarId, "京A12345");
        pick(a, R.id.kvlCarType, 2);
        pick(a, R.id.kvlCarLength, 1);
        pick(a, R.id.kvlCarWeight, 3);
        pick(a, R.id.kvlCarGoods, 0, 2);
        assertEquals("张三", kvl(a, R.id.kvlName).getValueText());
        assertEquals("厢式", kvl(a, R.id.kvlCarType).getValueText());
        assertEquals("钢材,食品", kvl(a, R.id.kvlCarGoods).getValueText());
        click(view(a, R.id.btnSubmit));
        toast("请填写银行卡信息");

        click(view(a, R.id.kvlBankCard));
        screen(a, BankDetailedFragment.class);
        click(view(a, R.id.tv_submit));
        toast("请填写剩余资料");
        type(a, R.id.kvl_name, "张三");
        type(a, R.id.kvl_bank_id, "6222 0000 1111 2222");
        type(a, R.id.kvl_bank_deposit, "朝阳支行");
        click(view(a, R.id.kvl_bank));
        ListView banks = find(a.getWindow().getDecorView(), ListView.class);
        banks.performItemClick(null, banks.getHeaderViewsCount() + 4, 0);
        assertEquals("招商银行", kvl(a, R.id.kvl_bank).getValueText());
        click(view(a, R.id.tv_submit));
        waitFor(() -> top(a) instanceof DriverDetailedFragment && "已绑定".equals(kvl(a, R.id.kvlBankCard).getValueText()), 5000);

        click(view(a, R.id.btnSubmit));
        toast("请上传驾驶证");
        photo(a, R.id.ivDriverPic);
        click(view(a, R.id.btnSubmit));
        toast("请上传行驶证");
        photo(a, R.id.ivCarPic);
        click(view(a, R.id.btnSubmit));
        toast("提交成功");
        waitFor(() -> top(a) instanceof DriverCenterFragment
                && "您已通过审核，点击修改个人资料".equals(kvl(a, R.id.kvlDetail).getValueText()), 10000);
        assertEquals("张三", ((CollapsingToolbarLayout) view(a, R.id.collapsing_toolbar)).getTitle());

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

        click(view(a, R.id.kvlDetail));
        waitFor(() -> top(a) instanceof DriverDetailedFragment && "张三".equals(kvl(a, R.id.kvlName).getValueText())
                && "已绑定".equals(kvl(a, R.id.kvlBankCard).getValueText()), 10000);
        assertEquals("20吨", kvl(a, R.id.kvlCarWeight).getValueText());
        a.onBackPressed();
        screen(a, DriverCenterFragment.class);

        photo(a, R.id.userAvatar);
        waitFor(() -> !call(() -> AppHost.call(new MemberService.getDriverInfo()).getDriver().getHeadPic()).isEmpty(), 10000);
    }

    /** Job 9, host: company profile with area and photos is saved under the right names and shown again; the centre shows it; the avatar uploads. */
    @Test
    public void hostCompanyProfileAndAvatar() throws Exception {
        String mail = newHost();
        MainActivity a = AppHost.launch().get();
        screen(a, HostHomeFragment.class);
        click(view(a, R.id.enterCenter));
        waitFor(() -> top(a) instanceof HostCenterFragment
                && "您尚未进行身份审核，点击完善资料".equals(kvl(a, R.id.kvlDetail).getValueText()), 10000);
        assertEquals(mail, kvl(a, R.id.kvlMobile).getValueText());
        assertEquals("0", kvl(a, R.id.kvlPoint).getValueText());

        click(view(a, R.id.kvlDetail));
        screen(a, HostDetailedFragment.class);
        type(a, R.id.kvlMobile, "13900001111");
        type(a, R.id.kvlName, "李四");
        type(a, R.id.kvlIdCard, "310101198001011234");
        type(a, R.id.kvlCompanyName, "四海物流有限公司");
        type(a, R.id.kvlCompanyAddressDetail, "建国路88号");
        click(view(a, R.id.kvlCompanyAddressArea));
        region(a, "北京");
        region(a, "朝阳区");
        waitFor(() -> top(a) instanceof HostDetailedFragment, 5000);
        assertEquals("北京 朝阳区 ", kvl(a, R.id.kvlCompanyAddressArea).getValueText());
        click(view(a, R.id.tvSubmit));
        toast("请上传身份证/驾照");
        photo(a, R.id.ivContactPic);
        click(view(a, R.id.tvSubmit));
        toast("请上传公司营业执照");
        photo(a, R.id.ivCompanyPic);
        click(view(a, R.id.tvSubmit));
        toast("提交成功");
        waitFor(() -> top(a) instanceof HostCenterFragment
                && "您已通过审核，点击修改个人资料".equals(kvl(a, R.id.kvlDetail).getValueText()), 10000);
        assertEquals("四海物流有限公司", ((CollapsingToolbarLayout) view(a, R.id.collapsing_toolbar)).getTitle());

        HostInfoResponse.Host h = AppHost.call(new MemberService.getHostInfo()).getHost();
        assertEquals("李四", h.getUserName());
        assertEquals("四海物流有限公司", h.getName());
        assertEquals("13900001111", h.getMobile());
        assertEquals("朝阳区", h.getDistrictName());
        assertFalse(h.getCertificatePic().isEmpty() || h.getCompanyLicencePic().isEmpty());

        click(view(a, R.id.kvlDetail));
        waitFor(() -> top(a) instanceof HostDetailedFragment && "李四".equals(kvl(a, R.id.kvlName).getValueText()), 10000);
        assertEquals("四海物流有限公司", kvl(a, R.id.kvlCompanyName).getValueText());
        assertEquals("北京 朝阳区", kvl(a, R.id.kvlCompanyAddressArea).getValueText());
        a.onBackPressed();
        screen(a, HostCenterFragment.class);

        photo(a, R.id.userAvatar);
        waitFor(() -> !call(() -> AppHost.call(new MemberService.getHostInfo()).getHost().getHeadPic()).isEmpty(), 10000);
    }

    /** Job 10: a finished order earns points; the driver's centre shows them and the history lists the record. */
    @Test
    public void pointsHistoryListsBackendRecords() throws Exception {
        newHost();
        GoodsInfo goods = new GoodsInfo();
        goods.from_city = 1101;
        goods.to_city = 3101;
        goods.goods_weight = 10;
        goods.goods_price = "100";
        goods.driver_report = "0";
        GoodsInfo.Batch batch = new GoodsInfo.Batch(10, "吨");
        batch.setInitDate();
        batch.goods_weight = 10;
        goods.batchList.add(batch);
        AppHost.call(new TransportService.addGoods(goods));
        String batchId = AppHost.call(new TransportService.goodsList("1", 20, 0)).data.get(0).batch.get(0).batch_id;
        String hostConnect = AppHost.pref().connectId().get();
        String hostUid = AppHost.pref().userId().get();

        newDriver();
        String order = AppHost.call(new OrderService.create(batchId, "5")).order_name;
        AppHost.call(new OrderService.orderPayed(order));
        String driverConnect = AppHost.pref().connectId().get();
        String driverUid = AppHost.pref().userId().get();
        AppHost.session(1, hostConnect, hostUid);
        AppHost.call(new OrderService.upLoadPic(order, "5", "1", null));
        AppHost.call(new OrderService.upLoadPic(order, "5", "2", null));
        AppHost.session(0, driverConnect, driverUid);

        MainActivity a = AppHost.launch().get();
        screen(a, DriverHomeFragment.class);
        click(view(a, R.id.tvCenter));
        waitFor(() -> top(a) instanceof DriverCenterFragment && "10".equals(kvl(a, R.id.kvlPoint).getValueText()), 10000);
        click(view(a, R.id.kvlPoint));
        waitFor(() -> top(a) instanceof UserScoreFragment && view(a, R.id.llScoreCount).getVisibility() == View.VISIBLE, 10000);
        ListView list = view(a, R.id.listView);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        String shown = AppHost.texts(top(a).getView());
        assertTrue(shown, shown.contains("当前可用积分共计：10分"));
        assertTrue(shown, shown.contains("运单完成奖励 " + order));
        assertTrue(shown, shown.contains("+10"));
    }

    private static String newDriver() throws Exception {
        String mobile = "139" + (10000000 + RND.nextInt(89999999));
        MobileVerifyResponse ticket = AppHost.call(new MemberService.sendMobileVerify(mobile));
        RegisterResponse r = AppHost.call(new MemberService.register(mobile, "password1",
                AppHost.backend().lastCode(mobile), ticket.connect_id, "0"));
        AppHost.session(0, r.connect_id, r.user.id);
        return mobile;
    }

    private static String newHost() throws Exception {
        String mail = "host" + System.nanoTime() + RND.nextInt(1000) + "@mail.example";
        MailVerifyResponse ticket = AppHost.call(new MemberService.sendMailVerify(mail));
        new URL(AppHost.backend().getBaseUrl() + "/verify?email=" + URLEncoder.encode(mail, "UTF-8")
                + "&code=" + AppHost.backend().lastCode(mail)).openStream().close();
        RegisterResponse r = AppHost.call(new MemberService.register(mail, "password1", "1", ticket.verify_token));
        AppHost.session(1, r.connect_id, r.user.id);
        return mail;
    }

    private static void openSettings(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.actionSettings);
        screen(a, SettingFragment.class);
    }

    private static void screen(MainActivity a, Class<?> screen) {
        waitFor(() -> screen.isInstance(top(a)) && top(a).getView() != null, 10000);
    }

    private static KeyValueLayout kvl(MainActivity a, int id) {
        return view(a, id);
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        ShadowToast.reset();
    }

    /** Taps a row and types the text into its TextDialog. */
    private static void type(MainActivity a, int row, String text) {
        click(view(a, row));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fetName)).setText(text);
        click(d.findViewById(R.id.dialog_confirm));
        assertFalse(d.isShowing());
    }

    /** Taps a row and picks items of its MultiSelectDialog (confirming when it is multi-select). */
    private static void pick(MainActivity a, int row, int... positions) {
        click(view(a, row));
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.gvSelecter);
        for (int p : positions) {
            grid.performItemClick(null, p, p);
        }
        if (d.isShowing()) {
            click(d.findViewById(R.id.dialog_confirm));
        }
        assertFalse(d.isShowing());
    }

    /** Picks a region by name in the AddressSearchFragment on top. */
    private static void region(MainActivity a, String name) {
        int[] at = {-1};
        waitFor(() -> {
            if (!(top(a) instanceof AddressSearchFragment) || top(a).getView() == null) {
                return false;
            }
            ListView list = find(top(a).getView(), StickyListHeadersListView.class).getWrappedList();
            for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
                if (name.equals(((RegionSite) list.getItemAtPosition(i)).getRegion_name())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 5000);
        find(top(a).getView(), StickyListHeadersListView.class).getWrappedList().performItemClick(null, at[0], at[0]);
        AppHost.waitFor(() -> true, 0);
    }

    /** Taps the view, chooses the camera, and answers the camera with a small JPEG at the path PhotoTools asked for. */
    private static void photo(MainActivity a, int id) throws Exception {
        click(view(a, id));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        File dir = new File(camera.getStringExtra("imgPath"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, camera.getStringExtra("imgName")))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, camera).setup().get();
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue(viewer.isFinishing());
        AppHost.waitFor(() -> true, 0);
    }

    /** Answers the media scan that Android runs for a camera intent's file output, as the system MediaProvider does. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + new File(arg).getName().hashCode()));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T call(Callable<T> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
