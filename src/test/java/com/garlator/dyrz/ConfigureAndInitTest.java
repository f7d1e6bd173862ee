/*
 * Checks SDK configuration and the init answers that can end a flow. It covers the singleton
 * keeping its app ID and key, each entry point refusing an empty argument with code 2 and its own
 * authType, and a release build succeeding. It also covers an unreachable platform giving 3001,
 * and a bad init signature, a stopped merchant, a missing contract or an unknown app ID each
 * ending the flow with its own code.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.garlator.dyrz.stub.platform.PlatformStub;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConfigureAndInitTest extends SdkTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Clears earlier outcomes first so that the outcome read next belongs to this call.
     */
    private DYRZResultBean mobileAuth(String appId) throws InterruptedException {
        results.clear();
        sdk(appId).mobileAuth(app, ZS_NAME, ZS_ID, ZS_MOBILE, "txn-init", host);
        return result();
    }

    @Test
    public void configurationIsKeptAndEmptyArgumentsAreRefused() {
        DYRZSDK sdk = sdk(OPEN);
        // Null arguments return the same instance and keep the configured app ID and key, as the
        // next two asserts confirm.
        assertSame(sdk, DYRZSDK.getInstance(null, null, null));
        assertEquals(OPEN, DYRZSDK.getInstance().getAppID());
        assertEquals(PlatformStub.appPrivateKey(OPEN), DYRZSDK.getInstance().getAppKey());
        sdk.dyrzAuth(app, "", host);
        sdk.mobileAuth(app, ZS_NAME, ZS_ID, "", "t", host);
        sdk.bankAuth(app, ZS_NAME, ZS_ID, ZS_MOBILE, "", "t", host);
        sdk.faceAuth(null, ZS_NAME, "", "t", host);
        sdk.alipayAuth(null, "", host);
        sdk.alipayAuth(null, "", ZS_ID, "t", host);
        sdk.eShiMinAuth(app, "", host);
        sdk.faceWithAlipayAuth(null, ZS_NAME, ZS_ID, "", host);
        sdk.userInfoAuth(app, "", ZS_ID, "t", host);
        // The expected authType for each call above, in order; both alipayAuth overloads report 4.
        // The length check confirms that each call yields exactly one outcome.
        int[] authTypes = {0, 1, 2, 3, 4, 4, 7, 8, 10};
        assertEquals(authTypes.length, results.size());
        for (int i = 0; i < authTypes.length; i++) {
            assertResult(results.get(i), "2", "参数不能为空");
            assertEquals(authTypes[i], (int) results.get(i).getAuthType());
        }
    }

    /** The release build talks to the production hosts with the production certificate. */
    @Test
    public void releaseBuildAuthenticatesWithProductionPlatform() throws Exception {
        DYRZSDK.getInstance(OPEN, PlatformStub.appPrivateKey(OPEN), DYRZSDK.BUILD_RELEASE)
                .mobileAuth(app, ZS_NAME, ZS_ID, ZS_MOBILE, "txn-release", host);
        assertResult(result(), "0", "认证成功");
    }

    @Test
    public void unreachablePlatformIsNetworkError() throws Exception {
        String port = System.getProperty("http.proxyPort");
        int closed;
        // Binding port 0 gets a free port, and closing the socket at once leaves a port where
        // connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        OkHttpUtils.getOkHttpClient().connectionPool().evictAll(); // no kept-alive connection to the platform
        // Pointing the proxy port at the closed port makes the platform request fail, which the
        // flow reports as 3001 (network error).
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            assertResult(mobileAuth(OPEN), "3001", "网络异常");
        } finally {
            // Restores the proxy port even when the assert fails, so later tests reach the
            // platform again.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void initAnswersThatEndTheFlow() throws Exception {
        // Only the next /v1/app/init answer is signed with a wrong key, which gives 2002; the
        // following calls are signed normally.
        PlatformStub.signNextAnswerWithWrongKey("/v1/app/init");
        assertResult(mobileAuth(OPEN), "2002", "初始化验签错误");
        // These app IDs select merchant states: the stopped one gives 2005 and the one without a
        // contract gives 2003.
        assertResult(mobileAuth("dyrz_demo_stopped"), "2005", "商户停用");
        assertResult(mobileAuth("dyrz_demo_nocontract"), "2003", "初始化处理失败");

        results.clear();
        // With this app ID, bankAuth ends in 2006 (no valid contract), and the outcome carries
        // authType 2.
        sdk("dyrz_demo_partial").bankAuth(app, ZS_NAME, ZS_ID, ZS_MOBILE, ZS_BANK, "txn-init", host);
        assertResult(result(), "2006", "无有效合约");
        assertEquals(2, (int) results.get(0).getAuthType());

        results.clear();
        // The three-argument form replaces the configuration, so the unknown app ID reaches init
        // and gives 1001 (invalid app_id).
        DYRZSDK.getInstance("dyrz_demo_unknown", PlatformStub.appPrivateKey(OPEN), DYRZSDK.BUILD_DEBUG)
                .mobileAuth(app, ZS_NAME, ZS_ID, ZS_MOBILE, "txn-init", host);
        assertResult(result(), "1001", "无效的app_id");
    }
}
