/*
 * Robolectric tests that drive MainActivity through the account flows against the BackendServer
 * that AppHost starts: first start, driver and host sign-up, log-in, password reset, password
 * change and log-out. Each test makes fresh accounts with newDriver or newHost, because every test
 * shares one backend. It then taps views by id, waits with screen until the expected fragment is
 * on top, and checks toasts, dialog texts and the stored preferences. Where the screens cannot
 * show an outcome, the tests call MemberService requests directly through AppHost.call to check
 * the server side, for example that an old password or a signed-out session is refused.
 * Throughout, userType 0 is a driver and 1 is a host, and logOut expects 2 afterwards.
 */
package com.oblafen.mengma;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.oblafen.mengma.driver.DriverCenterFragment;
import com.oblafen.mengma.driver.DriverHomeFragment;
import com.oblafen.mengma.host.HostCenterFragment;
import com.oblafen.mengma.host.HostHomeFragment;
import com.oblafen.mengma.initialize.ChangePasswdFragment;
import com.oblafen.mengma.initialize.DriverDetailedFragment;
import com.oblafen.mengma.initialize.ForgetPasswdFragment;
import com.oblafen.mengma.initialize.HostDetailedFragment;
import com.oblafen.mengma.initialize.LoginFragment;
import com.oblafen.mengma.initialize.RegisterDriverFragment;
import com.oblafen.mengma.initialize.RegisterHostFragment;
import com.oblafen.mengma.initialize.UserTypeSwitcherFragment;
import com.oblafen.mengma.service.framework.DbService;
import com.oblafen.mengma.service.requests.MemberService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.oblafen.mengma.AppHost.back;
import static com.oblafen.mengma.AppHost.confirm;
import static com.oblafen.mengma.AppHost.launchHome;
import static com.oblafen.mengma.AppHost.newDriver;
import static com.oblafen.mengma.AppHost.newHost;
import static com.oblafen.mengma.AppHost.pref;
import static com.oblafen.mengma.AppHost.screen;
import static com.oblafen.mengma.AppHost.session;
import static com.oblafen.mengma.AppHost.setText;
import static com.oblafen.mengma.AppHost.tap;
import static com.oblafen.mengma.AppHost.toast;
import static com.oblafen.mengma.AppHost.top;
import static com.oblafen.mengma.AppHost.view;
import static com.oblafen.mengma.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Issue 9, jobs 1-7: start, sign-up, log-in, password reset and change, log-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * With empty preferences the app must reach the role switcher, and by then the van types and
     * regions must already be stored in DbService. A stored driver session and then a stored host
     * session must each go straight to their own home screen, which launchHome picks from
     * userType.
     */
    @Test
    public void startStoresConfigShowsSwitcherAndStoredSessionGoesHome() throws Exception {
        MainActivity a = AppHost.launch().get();
        screen(a, UserTypeSwitcherFragment.class);
        assertFalse(DbService.getInstance().loadConfig().data.van_type.isEmpty());
        assertFalse(DbService.getInstance().loadAddressConfig().data.regions.isEmpty());

        session(0, newDriver("driverpw1"));
        launchHome();

        session(1, newHost("hostpass1"));
        launchHome();
    }

    /**
     * A wrong SMS code must keep the driver on the sign-up screen; the right one must lead to the
     * detail screen with the session stored.
     */
    @Test
    public void driverRegistersWithSmsCode() throws Exception {
        MainActivity a = loginScreen(R.id.mcClient);
        tap(a, R.id.tvRegister);
        screen(a, RegisterDriverFragment.class);
        String mobile = AppHost.mobile();
        setText(a, R.id.tvMobile, mobile);
        tap(a, R.id.btnVerify);
        toast("验证码已发送");
        String code = AppHost.backend().lastCode(mobile);
        // Builds a wrong code of the same length by dropping the first digit and appending
        // another; "1234" becomes "2349". A code starting with 9 gets a 0 instead, so "9999"
        // becomes "9990" and never equals the real code.
        setText(a, R.id.tvVerify, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        setText(a, R.id.tvPassword, "driverpw1");
        setText(a, R.id.tvPassword2, "driverpw1");
        tap(a, R.id.btnRegister);
        toast("验证码错误");
        assertTrue(top(a) instanceof RegisterDriverFragment);

        setText(a, R.id.tvVerify, code);
        tap(a, R.id.btnRegister);
        screen(a, DriverDetailedFragment.class);
        // The detail screen shows before its data arrives, so the test waits up to 10 s for the
        // mobile number to appear among its texts.
        waitFor(() -> AppHost.texts(top(a).getView()).contains(mobile), 10000);
        assertEquals(0, (int) pref().userType().get());
        assertFalse(pref().connectId().get().isEmpty());
        // The account name stored must be the mobile number itself.
        assertEquals(mobile, pref().accountName().get());
    }

    /**
     * Host sign-up must be refused until the mail link has been opened, and must succeed once it
     * has.
     */
    @Test
    public void hostRegistersWithMailLink() throws Exception {
        MainActivity a = loginScreen(R.id.mcHome);
        tap(a, R.id.tvRegister);
        screen(a, RegisterHostFragment.class);
        String mail = AppHost.mail();
        setText(a, R.id.tvName, mail);
        setText(a, R.id.tvPassword, "hostpass1");
        setText(a, R.id.tvPassword2, "hostpass1");
        // Passing null accepts any showing dialog, so this catches the send-result dialog.
        Dialog sent = dialog(a, R.id.btnVerify, null);
        assertTrue(AppHost.texts(sent.getWindow().getDecorView()).contains("发送成功"));
        sent.dismiss();
        // Passing the dismissed dialog makes the helper wait for a new one, the refusal shown
        // while the mail link is still unopened.
        assertTrue(AppHost.texts(dialog(a, R.id.btnRegister, sent).getWindow().getDecorView())
                .contains("请先到邮箱中点击验证链接"));

        // The link is opened straight against the backend, outside the app, and the page it
        // returns must report success.
        assertTrue(AppHost.openMailLink(mail).contains("成功"));
        tap(a, R.id.btnRegister);
        screen(a, HostDetailedFragment.class);
        assertEquals(1, (int) pref().userType().get());
        assertFalse(pref().connectId().get().isEmpty());
    }

    /**
     * Covers a login with empty fields, a login with the wrong password and a good login for a
     * driver, then a good login for a host.
     */
    @Test
    public void driverAndHostLogIn() throws Exception {
        String[] d = newDriver("driverpw1");
        String mobile = d[2];
        MainActivity a = loginScreen(R.id.mcClient);
        back(a, DriverHomeFragment.class);
        tap(a, R.id.tvCenter);
        screen(a, LoginFragment.class);

        // With empty fields, the name field must carry an error, and there must be no loading view
        // and no dialog, so the check runs before any request.
        tap(a, R.id.btnLogin);
        assertNotNull(((TextView) view(a, R.id.tvName)).getError());
        assertEquals(View.GONE, view(a, R.id.llLoading).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        setText(a, R.id.tvName, mobile);
        setText(a, R.id.tvPassword, "wrongpass1");
        assertTrue(AppHost.texts(dialog(a, R.id.btnLogin, null).getWindow().getDecorView()).contains("账号或密码错误"));
        // A refused login must leave no connectId behind.
        assertTrue(pref().connectId().get().isEmpty());

        setText(a, R.id.tvPassword, "driverpw1");
        tap(a, R.id.btnLogin);
        screen(a, DriverHomeFragment.class);
        assertEquals(0, (int) pref().userType().get());
        assertEquals(d[1], pref().userId().get());
        // The sign-in body (account and password) is not written to the device log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains(mobile)));

        String[] h = newHost("hostpass1");
        // The driver's session is cleared so that the second launch starts at the switcher and not
        // at the driver's home screen.
        pref().clear();
        MainActivity b = loginScreen(R.id.mcHome);
        login(b, h[2], "hostpass1");
        screen(b, HostHomeFragment.class);
        assertEquals(1, (int) pref().userType().get());
        assertEquals(h[1], pref().userId().get());
    }

    /**
     * A host resets by mail and a driver by SMS code; the driver must then be able to log in with
     * the new password.
     */
    @Test
    public void forgottenPasswordResetBySmsOrMail() throws Exception {
        String mail = newHost("hostpass1")[2];
        MainActivity a = loginScreen(R.id.mcHome);
        tap(a, R.id.tvForget);
        screen(a, ForgetPasswdFragment.class);
        // The forget screen shows the host's mail section because the host role was chosen on the
        // switcher.
        assertEquals(View.VISIBLE, view(a, R.id.llHost).getVisibility());
        setText(a, R.id.tvMail, mail);
        assertTrue(AppHost.texts(dialog(a, R.id.btnSendMail, null).getWindow().getDecorView()).contains("发送成功"));
        // The backend must have recorded a code for this mail, which shows the mail really went
        // out.
        assertNotNull(AppHost.backend().lastCode(mail));

        String mobile = newDriver("driverpw1")[2];
        // Clears the host's state so the driver's launch goes through the switcher again.
        pref().clear();
        MainActivity b = loginScreen(R.id.mcClient);
        tap(b, R.id.tvForget);
        screen(b, ForgetPasswdFragment.class);
        assertEquals(View.VISIBLE, view(b, R.id.llDriver).getVisibility());
        setText(b, R.id.tvMobile, mobile);
        tap(b, R.id.btnVerify);
        toast("验证码已发送");
        setText(b, R.id.tvVerify, AppHost.backend().lastCode(mobile));
        setText(b, R.id.tvPassword, "newdriver2");
        setText(b, R.id.tvPassword2, "newdriver2");
        tap(b, R.id.btnSubmit);
        toast("修改成功");
        // After a successful reset the app returns to the login screen, where the new password is
        // tried.
        screen(b, LoginFragment.class);
        login(b, mobile, "newdriver2");
        screen(b, DriverHomeFragment.class);
    }

    /**
     * From each role's centre, the password is changed; afterwards the old password must be
     * refused by the server and the new one accepted.
     */
    @Test
    public void passwordChangedFromEitherCentre() throws Exception {
        String[] d = newDriver("driverpw1");
        session(0, d);
        MainActivity a = launchHome().get();
        tap(a, R.id.tvCenter);
        screen(a, DriverCenterFragment.class);
        tap(a, R.id.kvlPasswd);
        changePassword(a, "driverpw1", "driverpw2");
        screen(a, DriverCenterFragment.class);
        // The type argument is the role as a string, "0" for a driver and "1" for a host, matching
        // userType.
        refused(d[2], "driverpw1", "0");
        // Must not throw: an exception here fails the test, so a normal return means the new
        // password signs in.
        AppHost.call(new MemberService.signIn(d[2], md5("driverpw2"), "0"));

        String[] h = newHost("hostpass1");
        session(1, h);
        MainActivity b = launchHome().get();
        tap(b, R.id.enterCenter);
        screen(b, HostCenterFragment.class);
        tap(b, R.id.kvlPwd);
        changePassword(b, "hostpass1", "hostpass2");
        screen(b, HostCenterFragment.class);
        refused(h[2], "hostpass1", "1");
        AppHost.call(new MemberService.signIn(h[2], md5("hostpass2"), "1"));
    }

    /**
     * A driver and then a host each log out from their centre; the server must then reject the
     * driver's old connectId.
     */
    @Test
    public void logOutFromEitherCentre() throws Exception {
        String mobile = newDriver("driverpw1")[2];
        MainActivity a = loginScreen(R.id.mcClient);
        login(a, mobile, "driverpw1");
        screen(a, DriverHomeFragment.class);
        // uid_d is filled some time after the home screen shows, so the test waits for it before
        // logging out, and after logging out waits for it to be cleared.
        waitFor(() -> !pref().uid_d().get().isEmpty(), 5000);
        // Kept so that, after log-out, it can be replayed against the server.
        String connectId = pref().connectId().get();
        tap(a, R.id.tvCenter);
        screen(a, DriverCenterFragment.class);
        logOut(a);
        waitFor(() -> pref().uid_d().get().isEmpty(), 5000);

        String[] h = newHost("hostpass1");
        // After the driver logs out, the switcher is on top, so the host home can be reached from
        // there; its centre entry leads to login because no host is signed in.
        tap(a, R.id.mcHome);
        screen(a, HostHomeFragment.class);
        tap(a, R.id.enterCenter);
        screen(a, LoginFragment.class);
        login(a, h[2], "hostpass1");
        screen(a, HostHomeFragment.class);
        assertEquals(h[1], pref().userId().get());
        waitFor(() -> !pref().uid_h().get().isEmpty(), 5000);
        tap(a, R.id.enterCenter);
        screen(a, HostCenterFragment.class);
        logOut(a);
        waitFor(() -> pref().uid_h().get().isEmpty(), 5000);

        // Puts the logged-out driver's connectId back with an empty uid; the driver-info request
        // must then fail, with the cause's text carrying the expired-login message.
        session(0, connectId, "");
        try {
            AppHost.call(new MemberService.getDriverInfo());
            fail("the signed-out session still works");
        } catch (Exception expected) {
            assertTrue(String.valueOf(expected.getCause()).contains("登录已失效"));
        }
    }

    /**
     * Taps log-out, waits for its confirm dialog and accepts it; afterwards the switcher must be
     * on top, with no connectId, no user id and userType 2.
     */
    private static void logOut(MainActivity a) {
        dialog(a, R.id.btnLoginOut, null);
        confirm();
        screen(a, UserTypeSwitcherFragment.class);
        assertTrue(pref().connectId().get().isEmpty());
        assertEquals(2, (int) pref().userType().get());
        assertTrue(pref().userId().get().isEmpty());
    }

    /**
     * The caller must already have tapped the centre's password row; this waits for the change
     * screen, fills the old password and the new one twice, and waits for the success toast.
     */
    private static void changePassword(MainActivity a, String old, String now) {
        screen(a, ChangePasswdFragment.class);
        setText(a, R.id.tvPassword, old);
        setText(a, R.id.tvNewPassword, now);
        setText(a, R.id.tvNewPassword2, now);
        tap(a, R.id.btn_change);
        toast("修改成功");
    }

    /**
     * The server must refuse the pair: a normal return fails the test, and the exception's cause
     * must carry the wrong-account-or-password text.
     */
    private static void refused(String account, String password, String type) throws Exception {
        try {
            AppHost.call(new MemberService.signIn(account, md5(password), type));
            fail("the old password still logs in");
        } catch (Exception expected) {
            assertTrue(String.valueOf(expected.getCause()).contains("账号或密码错误"));
        }
    }

    /** From the switcher, through a home screen's centre entry, to the login screen. */
    private static MainActivity loginScreen(int role) {
        MainActivity a = AppHost.launch().get();
        screen(a, UserTypeSwitcherFragment.class);
        tap(a, role);
        // Any role id other than mcClient is treated as the host.
        screen(a, role == R.id.mcClient ? DriverHomeFragment.class : HostHomeFragment.class);
        tap(a, role == R.id.mcClient ? R.id.tvCenter : R.id.enterCenter);
        screen(a, LoginFragment.class);
        return a;
    }

    /**
     * Does not wait: the caller follows with screen or dialog to see the outcome.
     */
    private static void login(MainActivity a, String account, String password) {
        setText(a, R.id.tvName, account);
        setText(a, R.id.tvPassword, password);
        tap(a, R.id.btnLogin);
    }

    /**
     * Direct signIn calls send this hash of the password, not the plain text.
     */
    private static String md5(String s) {
        return com.oblafen.mengma.utils.Tool.getMd5(s);
    }

    /** Taps the view and waits for a dialog other than the previous one. */
    private static Dialog dialog(MainActivity a, int id, Dialog previous) {
        tap(a, id);
        // The identity check keeps the old dialog from ending the wait, and isShowing skips one
        // that is already dismissed; the wait gives up after 10 s.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ShadowDialog.getLatestDialog();
    }
}
