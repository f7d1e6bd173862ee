/*
 * Shared setup for the SDK tests: each test starts the platform stub, builds SDK instances with
 * the stub's private key for a demo app id, and collects every result the SDK sends to the host
 * callback in a list. result and started poll the main looper, because the SDK answers and opens
 * its screens asynchronously.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garlator.dyrz.stub.platform.PlatformStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A host app's side of the SDK under Robolectric, with the platform stand-in running on the proxy port. */
@RunWith(SdkTestRunner.class)
public abstract class SdkTestBase {
    /**
     * OPEN goes straight into its flows, while TRUSTED first stops on an authority screen.
     */
    static final String OPEN = "dyrz_demo_open";
    static final String TRUSTED = "dyrz_demo_trusted";
    static final String ZS_NAME = "张三";
    static final String ZS_ID = "110105199003071239";
    static final String ZS_MOBILE = "13800138000";
    static final String ZS_BANK = "6222021001122334455";

    final List<DYRZResultBean> results = new ArrayList<>();
    /**
     * Passed as the callback to the SDK calls; each result is appended to results.
     */
    final DYRZResult host = results::add;

    @Before
    public void startPlatform() throws Exception {
        PlatformStub.start(Integer.getInteger("http.proxyPort"));
    }

    static DYRZSDK sdk(String appId) {
        return DYRZSDK.getInstance(appId, PlatformStub.appPrivateKey(appId), DYRZSDK.BUILD_DEBUG);
    }

    static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the host has its result. */
    DYRZResultBean result() throws InterruptedException {
        // Polls up to 1500 times with 20 ms pauses, about 30 seconds, idling the main looper so
        // posted callbacks run.
        for (int i = 0; i < 1500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails on zero results and on more than one, so a test that expects a second result
        // clears the list first.
        assertEquals("results", 1, results.size());
        return results.get(0);
    }

    static void assertResult(DYRZResultBean r, String code, String msg) {
        // The message is the failure text, so a wrong code shows what the SDK said.
        assertEquals(r.getMsg(), code, r.getCode());
        if (msg != null) {
            assertEquals(msg, r.getMsg());
        }
    }

    /** Waits for the SDK to start a screen, then starts it as Android would. */
    static <T extends Activity> ActivityController<T> started(Class<T> screen) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 1500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the new activity through create, start and resume with the intent the SDK
        // sent.
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
