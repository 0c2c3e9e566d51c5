/*
 * Shared static harness for the Robolectric job tests. backend() starts one BackendServer lazily
 * and points the "mengma.server" system property at it; launch, call, the account builders and
 * openMailLink all go through that server, so every test in the JVM shares it and needs unique
 * accounts. State passes through the app's MyPref_ preferences: session writes what the login
 * screen would, call and the app's own requests read it, and callAs swaps it for one request and
 * restores it. The screen helpers find views in the fragment on top of R.id.container and drive
 * the main looper through waitFor, so any step that starts asynchronous work must be followed by a
 * wait.
 */
package com.oblafen.mengma;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.mengma.common.MyPref_;
import com.oblafen.mengma.common.fragment.AddressSearchFragment;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.MultiSelectDialog;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.driver.DriverHomeFragment;
import com.oblafen.mengma.host.HostHomeFragment;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.photo.PhotoViewActivity;
import com.oblafen.mengma.service.framework.RSBaseService;
import com.oblafen.mengma.service.framework.RSJsonConventer;
import com.oblafen.mengma.service.framework.RSPostIF;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.framework.ServiceUtils;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.service.models.MailVerifyResponse;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.models.RegionSite;
import com.oblafen.mengma.service.models.RegisterResponse;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.service.requests.TransportService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import retrofit.RestAdapter;

import backend.BackendServer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does what Android does for the app: starts the backend replacement on 127.0.0.1, binds
 * RSBaseService when RoboSpice asks for it, launches MainActivity_ and runs its looper.
 * Also the flows and screen steps the job tests share.
 */
public class AppHost {

    /**
     * Null until backend() first runs; from then on it is the one server for all tests in the JVM,
     * and nothing here stops it.
     */
    public static BackendServer backend;

    private static final Random RND = new Random();

    /**
     * The system property is set only after start, so it holds the URL of the running server;
     * launch calls this first, so the property is in place before the app starts.
     */
    public static BackendServer backend() {
        if (backend == null) {
            backend = new BackendServer(0);
            backend.start();
            System.setProperty("mengma.server", backend.getBaseUrl());
        }
        return backend;
    }

    public static ActivityController<MainActivity_> launch() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no real service binding, so the service is created here and its binder
        // registered; when the app binds RSBaseService, it gets this instance.
        RSBaseService service = Robolectric.buildService(RSBaseService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RSBaseService.class),
                service.onBind(new Intent(app, RSBaseService.class)));
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        // Waits up to 20 s for the splash dialog fragment to leave the top of the container.
        waitFor(() -> !(top(controller.get()) instanceof com.oblafen.mengma.initialize.SplashDialogFragment), 20000);
        return controller;
    }

    /**
     * Runs one of the app's own requests on this thread, with the session stored in the app's
     * preferences, as RSBaseService would run it.
     */
    public static <T> T call(RSRequestBase<T, RSPostIF> request) throws Exception {
        // A fresh RestAdapter against the backend, using the app's JSON converter, is set on the
        // request, which then runs synchronously on the calling thread. Errors come back as
        // exceptions, and the tests read the server's message from the cause.
        request.setService(new RestAdapter.Builder().setEndpoint(backend().getBaseUrl())
                .setConverter(new RSJsonConventer()).build().create(RSPostIF.class));
        return request.loadDataFromNetwork();
    }

    /** The preferences the screens read and the requests send. */
    public static MyPref_ pref() {
        return ServiceUtils.getMyPref();
    }

    /** Stores a session the way the login screen does. */
    public static void session(int userType, String connectId, String uid) {
        // All three values go in one edit, applied together.
        pref().edit().userType().put(userType).connectId().put(connectId).userId().put(uid).apply();
    }

    /** Stores the session of a user made by newDriver or newHost. */
    public static void session(int userType, String[] user) {
        // The array must be in the order newDriver and newHost return: connectId first, then uid.
        session(userType, user[0], user[1]);
    }

    /** Runs one of the app's requests under this user's session, then puts the stored session back. */
    public static <T> T callAs(int userType, String[] user, RSRequestBase<T, RSPostIF> request) throws Exception {
        // The stored session is saved first and put back in finally, so a failing request still
        // leaves the caller's session in place.
        int type = pref().userType().get();
        String connectId = pref().connectId().get(), uid = pref().userId().get();
        session(userType, user);
        try {
            return call(request);
        } finally {
            session(type, connectId, uid);
        }
    }

    /** For calls inside waitFor conditions. */
    public static <T> T unchecked(Callable<T> c) {
        // Lets a throwing call run inside a BooleanSupplier, which cannot throw checked
        // exceptions: they come out wrapped in a RuntimeException.
        try {
            return c.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ accounts (unique: the backend is shared by all tests)

    /** Eight random digits. */
    public static String uniq() {
        // nextInt gives 0 to 99999999, padded to eight digits; e.g. 42 becomes "00000042".
        return String.format("%08d", RND.nextInt(100000000));
    }

    public static String mobile() {
        // "139" plus eight digits gives an 11-digit mobile number.
        return "139" + uniq();
    }

    public static String mail() {
        // The nano time plus a random suffix makes each address distinct within one run.
        return "h" + System.nanoTime() + RND.nextInt(1000) + "@example.com";
    }

    public static String street() {
        // A distinct street lets driverSees pick out just the goods one test published.
        return "文三路" + uniq() + "号";
    }

    /** Signs a new driver up with the SMS code the backend issued; returns {connectId, uid, mobile}. Leaves the prefs as they were. */
    public static String[] newDriver(String password) throws Exception {
        // Goes through the same steps the sign-up screen takes: request a code, read it from the
        // backend's record and register with it under the connect_id from the verify reply and
        // type "0".
        String mobile = mobile();
        MobileVerifyResponse ticket = call(new MemberService.sendMobileVerify(mobile));
        RegisterResponse r = call(new MemberService.register(mobile, password, backend().lastCode(mobile), ticket.connect_id, "0"));
        return new String[]{r.connect_id, r.user.id, mobile};
    }

    /** Signs a new host up once its mail link is opened; returns {connectId, uid, mail}. Leaves the prefs as they were. */
    public static String[] newHost(String password) throws Exception {
        String mail = mail();
        MailVerifyResponse ticket = call(new MemberService.sendMailVerify(mail));
        // The link has to be opened before register, so that the verify_token from the mail reply
        // is already confirmed.
        openMailLink(mail);
        RegisterResponse r = call(new MemberService.register(mail, password, "1", ticket.verify_token));
        return new String[]{r.connect_id, r.user.id, mail};
    }

    /** Opens the link of the mail the backend sent, as the user would in a browser; returns the page. */
    public static String openMailLink(String mail) throws Exception {
        // The mail is URL-encoded because it contains '@'; the code is the last one the backend
        // recorded for that address.
        URL link = new URL(backend().getBaseUrl() + "/verify?email=" + URLEncoder.encode(mail, "UTF-8")
                + "&code=" + backend().lastCode(mail));
        try (InputStream in = link.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ goods and orders

    /** Adds one batch a weight as HostShipmentBatchListFragment adds them, each dated after the one before. */
    public static GoodsInfo batches(GoodsInfo g, double... weights) {
        // The first batch gets the default start date, and each later one is dated from the
        // previous batch's startDate. The goods weight grows by each batch; e.g. from 0 with
        // weights 10 and 5, the batches are 10 and 5 and goods_weight becomes 15.
        for (double w : weights) {
            GoodsInfo.Batch b = new GoodsInfo.Batch(g.goods_weight, g.goods_unit_name);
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

    /** Publishes the goods under the stored host session; returns its batches. */
    public static List<BatchItem.BatchInfo> publish(GoodsInfo g) throws Exception {
        // Only the first 100 entries of the host's goods list are searched for the new id; the
        // goods must be among them, or the AssertionError below is thrown.
        String id = call(new TransportService.addGoods(g)).goods_order_id;
        for (BatchItem item : call(new TransportService.goodsList("1", 100, 0)).data) {
            if (item.id.equals(id)) {
                return item.batch;
            }
        }
        throw new AssertionError("goods " + id + " not listed");
    }

    /** The driver takes weight of the batch and pays the information fee; returns the order's name. */
    public static String takeOrder(String[] driver, String batchId, String weight) throws Exception {
        // The order is created and then marked paid, both under the driver's session; the host's
        // stored session is back in place afterwards.
        String order = callAs(0, driver, new OrderService.create(batchId, weight)).order_name;
        callAs(0, driver, new OrderService.orderPayed(order));
        return order;
    }

    /** The host confirms loading and unloading without receipts: the waybill is finished. */
    public static void finishOrder(String[] host, String order, String weight) throws Exception {
        // Type "1" and then "2", each with a null picture, confirm loading and then unloading, in
        // that order.
        callAs(1, host, new OrderService.upLoadPic(order, weight, "1", null));
        callAs(1, host, new OrderService.upLoadPic(order, weight, "2", null));
    }

    /** What the driver's search Hangzhou → Shanghai lists from this street. */
    public static List<TransportItem> driverSees(String[] driver, String street) throws Exception {
        List<TransportItem> out = new ArrayList<>();
        // A null data list is treated as empty, and only rows whose from_address equals the street
        // are kept.
        List<TransportItem> all = callAs(0, driver, new TransportService.search("3301", "3101", "", "0", "", 1000, 0)).data;
        for (TransportItem t : all == null ? new ArrayList<TransportItem>() : all) {
            if (street.equals(t.from_address)) {
                out.add(t);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ photos

    /** Writes a small real JPEG. */
    public static File jpeg(File dir, String name) throws Exception {
        // mkdirs lets the camera's target folder be created; the image is 64 by 48 pixels, all
        // black.
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    public static File jpeg(String name) throws Exception {
        return jpeg(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** Taps the view, chooses the camera, and answers it through PhotoViewActivity with a JPEG where PhotoTools asked for it. */
    public static void photo(MainActivity a, int id) throws Exception {
        photo(a, id, false);
    }

    /** As photo(a, id); turned: the screen turns while the camera is open, and the recreated viewer opens no second camera. */
    public static void photo(MainActivity a, int id, boolean turned) throws Exception {
        // Item 0 of the chooser dialog is taken as the camera, and the next started activity must
        // be PhotoViewActivity.
        tap(a, id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), camera.getComponent().getClassName());
        // The file is written at the folder and name the intent carries, before the viewer starts,
        // so the file already exists when the viewer looks for it.
        jpeg(new File(camera.getStringExtra("imgPath")), camera.getStringExtra("imgName"));
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<PhotoViewActivity> viewer = Robolectric.buildActivity(PhotoViewActivity.class, camera).setup();
        // The camera intent the viewer started is taken off the queue here, so after a recreate,
        // any further start shows up as a second one.
        Intent shot = shadowOf(viewer.get()).getNextStartedActivity();
        if (turned) {
            viewer.recreate();
            assertNull(shadowOf(viewer.get()).peekNextStartedActivity());
        }
        // The camera intent is answered with RESULT_OK, after which the viewer must finish itself.
        shadowOf(viewer.get()).receiveResult(shot, Activity.RESULT_OK, new Intent());
        assertTrue(viewer.get().isFinishing());
        // A condition that is already true makes waitFor idle the main looper once and return.
        waitFor(() -> true, 0);
    }

    /** Answers the media scan that Android runs for a camera intent's file output, as the system MediaProvider does. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The URI ends in the hash of the file name, so the same name always gives the same
            // URI; the other overrides answer null or 0.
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

    /** Launches with the stored session and waits for that role's home screen. */
    public static ActivityController<MainActivity_> launchHome() {
        // userType 0 picks the driver home, any other value the host home.
        Class<?> home = pref().userType().get() == 0 ? DriverHomeFragment.class : HostHomeFragment.class;
        ActivityController<MainActivity_> controller = launch();
        screen(controller.get(), home);
        return controller;
    }

    public static Fragment top(MainActivity activity) {
        // Null when the container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The looper is idled before every check, so the condition sees work already posted; a
        // false condition past the deadline throws an AssertionError.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves the looper clock 50 ms, so delayed messages run, and sleeps 20 ms
            // of real time, so background threads such as backend replies can move on.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for ms, so that replies still on their way land. */
    public static void settle(long ms) {
        long until = System.currentTimeMillis() + ms;
        // The condition goes by the wall clock, and the extra 5000 ms of timeout keeps the wait
        // from failing before ms has passed.
        waitFor(() -> System.currentTimeMillis() > until, ms + 5000);
    }

    /** Clicks a view and lets the app run until its looper is idle. */
    public static void click(View view) {
        view.performClick();
        // The looper is idled once, which runs only work that is due now; delayed work needs
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void screen(MainActivity a, Class<?> screen) {
        // The screen must also have its view, so view() can search it right after this returns.
        waitFor(() -> screen.isInstance(top(a)) && top(a).getView() != null, 15000);
    }

    public static void back(MainActivity a, Class<?> screen) {
        a.onBackPressed();
        screen(a, screen);
    }

    public static void tap(MainActivity a, int id) {
        click(view(a, id));
    }

    /**
     * Does not idle the looper; text watchers run at once.
     */
    public static void setText(MainActivity a, int id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static KeyValueLayout kvl(MainActivity a, int id) {
        // The return type comes from inference; the view must be a KeyValueLayout, or the caller
        // gets a ClassCastException.
        return view(a, id);
    }

    /** Waits for this toast, then clears it so that the next wait sees only new ones. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Clearing after a match means a later toast(sameText) waits for a new toast, not this
        // one.
        ShadowToast.reset();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the latest dialog while it shows, else "". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the positive button of the latest AlertDialog. */
    public static void confirm() {
        // The latest dialog must be a support AlertDialog, or this fails with a
        // ClassCastException.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Types into the open TextDialog and confirms it. */
    public static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TextDialog && d.isShowing());
        ((EditText) d.findViewById(R.id.fetName)).setText(text);
        // The confirm button is clicked and the looper idled, so the dialog's listener has run by
        // the time this returns.
        click(d.findViewById(R.id.dialog_confirm));
    }

    /** Taps a row and types the text into its TextDialog, which then closes. */
    public static void enter(MainActivity a, int id, String text) {
        tap(a, id);
        Dialog d = ShadowDialog.getLatestDialog();
        type(text);
        // The dialog must close after confirming, which fails the step when the typed text is
        // refused.
        assertFalse(d.isShowing());
    }

    /** Taps a row and picks these items of its MultiSelectDialog, confirming when it is multi-select. */
    public static void choose(MainActivity a, int id, String... labels) {
        // Each label asserts the dialog is still showing, so a single-select dialog, which closes
        // on its first pick, takes just one label. It is confirmed only if it is still open after
        // the picks.
        tap(a, id);
        Dialog d = ShadowDialog.getLatestDialog();
        for (String label : labels) {
            assertTrue(d instanceof MultiSelectDialog && d.isShowing());
            clickItem((GridView) d.findViewById(R.id.gvSelecter), label);
        }
        if (d.isShowing()) {
            click(d.findViewById(R.id.dialog_confirm));
        }
        assertFalse(d.isShowing());
    }

    /** Picks a region by name in the AddressSearchFragment on top. */
    public static void region(MainActivity a, String name) {
        // A one-element array carries the found index out of the lambda.
        int[] at = {-1};
        waitFor(() -> {
            if (!(top(a) instanceof AddressSearchFragment) || top(a).getView() == null) {
                return false;
            }
            ListView list = find(top(a).getView(), StickyListHeadersListView.class).getWrappedList();
            // The loop starts after the header views, so only region rows are compared.
            for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
                if (name.equals(((RegionSite) list.getItemAtPosition(i)).getRegion_name())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 5000);
        // The item is clicked outside the wait, with a null view and its position as the id.
        find(top(a).getView(), StickyListHeadersListView.class).getWrappedList().performItemClick(null, at[0], at[0]);
        waitFor(() -> true, 0);
    }

    /** The labels of the DialogPlus list on the window, once it shows. */
    public static List<String> plusItems(MainActivity a) {
        List<String> labels = new ArrayList<>();
        // The labels list is filled only in the pass that returns true, so it holds no duplicates
        // from earlier passes. Every ListView in the window is searched, not just the fragment on
        // top.
        waitFor(() -> {
            for (ListView l : views(a.getWindow().getDecorView(), ListView.class, new ArrayList<>())) {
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
    public static void pickPlus(MainActivity a, String label) {
        // Waits until the list shows and then requires the label to be there; the first matching
        // row is clicked.
        assertTrue(plusItems(a).contains(label));
        for (ListView l : views(a.getWindow().getDecorView(), ListView.class, new ArrayList<>())) {
            for (int i = 0; i < l.getCount(); i++) {
                if (l.getItemAtPosition(i) instanceof SimpleKeyValue && label.equals(((SimpleKeyValue) l.getItemAtPosition(i)).value)) {
                    clickItem(l, label);
                    return;
                }
            }
        }
    }

    private static void clickItem(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof SimpleKeyValue && label.equals(((SimpleKeyValue) item).value)) {
                // The child is looked up relative to the first visible row, so an item scrolled
                // out of view is clicked with a null view.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                // Idles the looper once and returns at once, since the condition is always true.
                waitFor(() -> true, 100);
                return;
            }
        }
        // Thrown when no item carries this label.
        throw new AssertionError("no item " + label);
    }

    /** The list of one tab (HostOrderTabFragment: 0 待审核, 1 进行中, 2 已完成), selected. */
    public static ListView tabList(MainActivity a, int tab) {
        // The tab is selected and the test waits for the pager to move to it.
        ViewPager pager = view(a, R.id.viewPager);
        ((TabLayout) view(a, R.id.tabView)).getTabAt(tab).select();
        waitFor(() -> pager.getCurrentItem() == tab, 5000);
        // instantiateItem gives the fragment already made for that position; the test then waits
        // until its view exists.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, tab);
        waitFor(() -> page.getView() != null, 5000);
        return page.getView().findViewById(R.id.lvList);
    }

    /** Row index of the list on top once it holds count items, scrolled into view. */
    public static View row(MainActivity a, int listId, int count, int index) {
        return row((ListView) view(a, listId), count, index);
    }

    /**
     * Waits for exactly count rows, not counting headers and footers, then scrolls to the row.
     * With one header, index 2 is list position 3, and the child is read at 3 minus the first
     * visible position.
     */
    public static View row(ListView lv, int count, int index) {
        waitFor(() -> items(lv) == count, 5000);
        lv.setSelection(index + lv.getHeaderViewsCount());
        int at = index + lv.getHeaderViewsCount();
        waitFor(() -> lv.getChildAt(at - lv.getFirstVisiblePosition()) != null, 5000);
        return lv.getChildAt(at - lv.getFirstVisiblePosition());
    }

    /** Rows without the load-more header and footer; -1 before the list has an adapter. */
    public static int items(ListView lv) {
        // Load-more header and footer views do not count; e.g. a count of 7 with one header and
        // one footer gives 5.
        return lv.getAdapter() == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The topmost shown view of this type under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // The root must be shown, not just visible; children are searched from last to first, so
        // the one drawn on top wins.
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

    /**
     * Collects in tree order and checks no visibility, so hidden views are included.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** The view with this id in the screen on top. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(MainActivity activity, int id) {
        // Null when the screen on top has no view with this id; a wrong type fails with a
        // ClassCastException at the caller.
        return (T) top(activity).getView().findViewById(id);
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // An INVISIBLE or GONE view is skipped with its whole subtree, so texts never holds text
        // that is hidden.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so no blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
