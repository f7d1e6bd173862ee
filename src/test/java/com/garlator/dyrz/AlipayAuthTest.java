/*
 * Runs alipayAuth with and without a name and ID to compare. It expects success with a non-empty
 * token, a comparison failure when another account is set, and a refusal for an account the
 * platform has no data on.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

public class AlipayAuthTest extends SdkTestBase {
    @After
    public void signInAgain() {
        // Removing the account property after each test stops a later test from inheriting the
        // account set here.
        System.clearProperty("dyrz.alipay.account");
    }

    @Test
    public void alipayAuthEndsWithToken() throws Exception {
        sdk(OPEN).alipayAuth(hostActivity(), "txn-alipay-1", host);
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
    }

    @Test
    public void alipayAuthWithIdentityComparesUserInfo() throws Exception {
        sdk(OPEN).alipayAuth(hostActivity(), ZS_NAME, ZS_ID, "txn-alipay-2", host);
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
    }

    @Test
    public void otherPersonsAccountFailsComparison() throws Exception {
        // With this account set, the comparison against ZS_NAME and ZS_ID must fail with 2008
        // (identity comparison failed).
        System.setProperty("dyrz.alipay.account", "2088102000000002");
        sdk(OPEN).alipayAuth(hostActivity(), ZS_NAME, ZS_ID, "txn-alipay-3", host);
        assertResult(result(), "2008", "身份信息比对失败");
    }

    @Test
    public void accountUnknownToPlatformIsRefused() throws Exception {
        // 5002 means the platform found no data for this account.
        System.setProperty("dyrz.alipay.account", "2088999999999999");
        sdk(OPEN).alipayAuth(hostActivity(), "txn-alipay-4", host);
        assertResult(result(), "5002", "未查询到数据");
    }
}
