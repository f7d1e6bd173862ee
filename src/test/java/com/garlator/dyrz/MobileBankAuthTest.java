package com.garlator.dyrz;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MobileBankAuthTest extends SdkTestBase {
    @Test
    public void mobileAuthEndsWithToken() throws Exception {
        sdk(OPEN).mobileAuth(org.robolectric.RuntimeEnvironment.getApplication(), ZS_NAME, ZS_ID, ZS_MOBILE, "txn-mobile-1", host);
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
    }
}
