/*
 * Exercises mobile-number and bank-card authentication, both called directly and through forms
 * opened from the home grid, and expects each flow to end with exactly one result on the host
 * callback. Successes carry a token with auth type 1 for mobile and 2 for bank; other tests cover
 * form validation toasts, failed verifications mapped to SDK codes, refused or wrongly signed
 * platform answers, and the confirmation screen a trusted app passes through.
 */
package com.garlator.dyrz;

import static com.garlator.dyrz.HomeScreenTest.click;
import static com.garlator.dyrz.HomeScreenTest.openHome;
import static com.garlator.dyrz.HomeScreenTest.tap;
import static com.garlator.dyrz.HomeScreenTest.type;
import static com.garlator.dyrz.HomeScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.garlator.dyrz.stub.platform.PlatformStub;
import com.garlator.dyrz.ui.AuthBankActivity;
import com.garlator.dyrz.ui.AuthMobileActivity;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.DyrzHomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MobileBankAuthTest extends SdkTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A success means code 0, a non-empty token and the given auth type.
     */
    private void assertToken(DYRZResultBean r, int authType) {
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
        assertEquals(authType, (int) r.getAuthType());
    }

    /** Clicks the form's button and expects this toast and no result. */
    private void confirmShows(Activity form, String toast) {
        // Reads only the latest toast, so each call checks the message raised by its own click.
        click(form, "确定");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileAuthEndsWithToken() throws Exception {
        sdk(OPEN).mobileAuth(app, ZS_NAME, ZS_ID, ZS_MOBILE, "txn-mobile-1", host);
        assertToken(result(), 1);
    }

    @Test
    public void bankAuthEndsWithToken() throws Exception {
        sdk(OPEN).bankAuth(app, ZS_NAME, ZS_ID, ZS_MOBILE, ZS_BANK, "txn-bank-1", host);
        assertToken(result(), 2);
    }

    @Test
    public void mobileFormFromHomeChecksItsFieldsThenAuthenticates() throws Exception {
        DyrzHomeActivity home = openHome(host);
        tap(home, 1);
        AuthMobileActivity form = started(AuthMobileActivity.class).get();
        // Empty fields are reported in the order name, ID number, mobile; the ID number is judged
        // valid only once all three are filled, so the number typed next, which differs from ZS_ID
        // only in its last character, passes until then.
        confirmShows(form, "请输入真实姓名!");
        type(form, "auth_id_name_et", ZS_NAME);
        confirmShows(form, "请输入身份证号!");
        type(form, "auth_id_id_et", "110105199003071238");
        confirmShows(form, "请输入手机号!");
        type(form, "auth_id_mobile_et", ZS_MOBILE);
        confirmShows(form, "身份证号有误!");
        type(form, "auth_id_id_et", ZS_ID);
        click(form, "确定");
        assertToken(result(), 1);
        assertTrue(form.isFinishing() && home.isFinishing());
    }

    @Test
    public void bankFormFromHomeNeedsCardThenAuthenticates() throws Exception {
        DyrzHomeActivity home = openHome(host);
        // Position 2 of the grid opens the bank form.
        tap(home, 2);
        AuthBankActivity form = started(AuthBankActivity.class).get();
        type(form, "auth_id_name_et", ZS_NAME);
        type(form, "auth_id_id_et", ZS_ID);
        type(form, "auth_id_mobile_et", ZS_MOBILE);
        // With the other three fields valid, the card number is the only one missing.
        confirmShows(form, "请输入银行卡号!");
        type(form, "auth_id_bank_et", ZS_BANK);
        click(form, "确定");
        assertToken(result(), 2);
        assertTrue(form.isFinishing() && home.isFinishing());
    }

    @Test
    public void failedVerificationsMapToSdkCodes() throws Exception {
        // A name other than ZS_NAME for the same ID number gives 5001.
        sdk(OPEN).mobileAuth(app, "李四", ZS_ID, ZS_MOBILE, "txn-v1", host);
        assertResult(result(), "5001", "身份证号姓名不一致");
        // Clearing is needed because result expects exactly one collected result.
        results.clear();
        // A different mobile number on the bank call makes the platform answer with 5004.
        sdk(OPEN).bankAuth(app, ZS_NAME, ZS_ID, "13900139000", ZS_BANK, "txn-v2", host);
        assertResult(result(), "5004", "银行卡号一致，手机号不一致");
    }

    @Test
    public void refusedOrForgedAuthAnswersEndTheFlow() throws Exception {
        // the SDK joins the fields unescaped: an '&' empties mobile_num, which the platform refuses
        sdk(OPEN).mobileAuth(app, ZS_NAME, ZS_ID, "&", "txn-r1", host);
        assertResult(result(), "6004", "缺少参数mobile_num");
        results.clear();
        // The stub signs its next answer to this path with another key, and the SDK ends the flow
        // with 2002 instead of a token.
        PlatformStub.signNextAnswerWithWrongKey("/v1/auth/token");
        sdk(OPEN).mobileAuth(app, ZS_NAME, ZS_ID, ZS_MOBILE, "txn-r2", host);
        assertResult(result(), "2002", "验签错误");
    }

    @Test
    public void trustedAppExchangesCodeOnAuthorityScreen() throws Exception {
        sdk(TRUSTED).mobileAuth(hostActivity(), ZS_NAME, ZS_ID, ZS_MOBILE, "txn-t1", host);
        AuthorityActivity confirm = started(AuthorityActivity.class).get();
        // A trusted app stops on the authority screen; nothing reaches the host until the user
        // confirms.
        assertTrue(results.isEmpty());
        click(confirm, "确认授权");
        assertToken(result(), 1);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void backOnAuthorityScreenCancels() throws Exception {
        sdk(TRUSTED).mobileAuth(hostActivity(), ZS_NAME, ZS_ID, ZS_MOBILE, "txn-t2", host);
        view(started(AuthorityActivity.class).get(), "left_back_btn").performClick();
        assertResult(result(), "1", "授权取消");
    }
}
