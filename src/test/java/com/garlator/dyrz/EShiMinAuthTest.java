/*
 * Exercises eShiMinAuth in three ways. In the first, sign-in runs in the SDK's WebView and ends
 * with a code that is exchanged for a token. In the second, an unknown code is refused, which
 * shows a toast, closes the WebView and starts the host app's launcher activity. In the third, an
 * installed app with package APP takes over sign-in through an explicit intent and comes back
 * without data, giving 1009.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.ui.EShiMinResultActivity;
import com.welvoria.eshiminoauth.WebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class EShiMinAuthTest extends SdkTestBase {
    /**
     * Package whose presence on the device moves sign-in from the WebView to the installed app.
     */
    static final String APP = "mobi.welvoria.apps.android.shsmy.phone";

    @Test
    public void webSignInEndsWithToken() throws Exception {
        sdk(OPEN).eShiMinAuth(hostActivity(), "txn-eshimin-1", host);
        WebView web = started(WebViewActivity.class).get().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // the browser opens the sign-in page, which redirects to redirect_uri?code=…
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String location = page.getHeaderField("Location");
        assertTrue(location, location.contains("?code="));
        // Hands the redirect URL to the WebView client as the page would when navigating there, so
        // the flow can take the code from it.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, location);
        started(EShiMinResultActivity.class);
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
    }

    /** A refused token answer (the code is unknown) brings the host app back with a message. */
    @Test
    public void refusedTokenAnswerReturnsToHostApp() throws Exception {
        // Registers a launcher activity for this application so that the flow has a launch intent
        // with which to bring the host app back.
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), Activity.class);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        sdk(OPEN).eShiMinAuth(hostActivity(), "txn-eshimin-3", host);
        ActivityController<WebViewActivity> web = started(WebViewActivity.class);
        WebView view = web.get().findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Constants.ESHIMIN_REDIRECT_URI + "?code=unknown");
        started(Activity.class);
        // Runs pending main-thread work so the toast has been shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // 获取失败 means the fetch failed.
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(web.get().isFinishing());
    }

    /** The installed e-Shimin app is asked to sign in; it comes back without data. */
    @Test
    public void installedAppSignsInBySso() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        // Installing a package with the APP name makes the flow hand sign-in over to that app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        sdk(OPEN).eShiMinAuth(hostActivity(), "txn-eshimin-2", host);
        Intent sso = null;
        // The explicit intent is started asynchronously, so the main looper is drained and polled
        // every 20 ms for up to 500 tries, about 10 seconds.
        for (int i = 0; i < 500 && sso == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sso = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(APP + ".ui.ThirdPartyCallActivity", sso.getComponent().getClassName());
        // The request names EShiMinResultActivity as the page to return to and asks for
        // response_type "code".
        assertEquals(EShiMinResultActivity.class.getName(), sso.getStringExtra("className"));
        assertEquals("code", sso.getStringExtra("response_type"));
        // Builds the return trip from the packageName and className extras with no data, so the
        // result activity reports 1009 (returned data empty).
        Intent back = new Intent().setClassName(sso.getStringExtra("packageName"), sso.getStringExtra("className"));
        Robolectric.buildActivity(EShiMinResultActivity.class, back).setup();
        assertResult(result(), "1009", "返回数据为空");
    }
}
