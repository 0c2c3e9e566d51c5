/*
 * Calls the backend through AppHost for registration and sign-in and checks how failed replies
 * surface. The converter's RSServiceException arrives as the cause of a RetrofitError, and codeOf
 * unwraps it to read its numeric code.
 */
package com.oblafen.mengma;

import com.oblafen.mengma.service.framework.RSServiceException;
import com.oblafen.mengma.service.models.LoginResponse;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.framework.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RequestErrorTest {

    /** RSJsonConventer maps a success reply and turns an error code into RSServiceException. */
    @Test
    public void errorCodesBecomeServiceExceptions() throws Exception {
        String mobile = AppHost.mobile();
        // The verify request returns a connect_id that registration needs; the code itself is read
        // back from the backend.
        MobileVerifyResponse ticket = AppHost.call(new MemberService.sendMobileVerify(mobile));
        String code = AppHost.backend().lastCode(mobile);
        // Appending a digit to the real code makes registration fail with 602. The real code then
        // still registers with the same ticket.
        assertEquals(602, codeOf(new MemberService.register(mobile, "password1", code + "1", ticket.connect_id, "0")));
        AppHost.call(new MemberService.register(mobile, "password1", code, ticket.connect_id, "0"));

        LoginResponse login = AppHost.call(new MemberService.signIn(mobile, ServiceUtils.md5("password1"), "0"));
        assertFalse(login.connect_id.isEmpty());
        // Signing in with a wrong password's hash fails with 300.
        assertEquals(300, codeOf(new MemberService.signIn(mobile, ServiceUtils.md5("wrong-password"), "0")));
    }

    /**
     * Returns the service error code of a failing request. A cause that is not an
     * RSServiceException throws ClassCastException.
     */
    private static int codeOf(com.oblafen.mengma.service.framework.RSRequestBase<?, com.oblafen.mengma.service.framework.RSPostIF> request) throws Exception {
        try {
            AppHost.call(request);
        } catch (RetrofitError e) {
            return ((RSServiceException) e.getCause()).getCode();
        }
        // A request that succeeds fails the test here; fail throws, so the return below never
        // runs.
        fail("no error");
        return 0;
    }
}
