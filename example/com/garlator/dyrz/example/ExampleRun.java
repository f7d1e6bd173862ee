/*
 * Drives the demo host screen under Robolectric. It starts PlatformStub on the port from the
 * http.proxyPort system property and launches the host with a demo app id, that app's key from the
 * stub, and personal details. It then pumps the main looper until a result appears or about 30
 * seconds pass. Every input comes from a system property with a built-in default, and the outcome
 * is only printed.
 */
package com.garlator.dyrz.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garlator.dyrz.stub.platform.PlatformStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example host app under Robolectric against the platform stand-in (README: "Example").
 * Settings: example.app (demo app id), example.name, example.idNo, example.mobile. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // Integer.getInteger yields null when http.proxyPort is unset, and that null is passed on
        // as is.
        PlatformStub.start(Integer.getInteger("http.proxyPort"));
        String app = System.getProperty("example.app", "dyrz_demo_open");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
                .putExtra(ExampleHostActivity.EXTRA_APP_ID, app)
                .putExtra(ExampleHostActivity.EXTRA_APP_KEY, PlatformStub.appPrivateKey(app))
                .putExtra(ExampleHostActivity.EXTRA_NAME, System.getProperty("example.name", "张三"))
                .putExtra(ExampleHostActivity.EXTRA_ID_NO, System.getProperty("example.idNo", "110105199003071239"))
                .putExtra(ExampleHostActivity.EXTRA_MOBILE, System.getProperty("example.mobile", "13800138000"));
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
        // 1500 rounds of 20 ms is roughly 30 seconds, which matches the message below. Idling the
        // main looper lets work posted to the main thread run, such as the SDK's result callback.
        for (int i = 0; i < 1500 && host.getResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (host.getResult() == null) {
            System.out.println("DYRZ result: none within 30 s");
        }
    }
}
