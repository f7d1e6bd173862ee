/*
 * Demo host screen that reads an app id, app key and a person's name, ID number and mobile number
 * from its launch intent. It starts the SDK's mobile authentication with itself as the result
 * callback, then shows the returned result. The callback stores the bean, so a driver can poll
 * getResult until it is no longer null.
 */
package com.garlator.dyrz.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;

/**
 * A host app's part: configure the SDK with a demo app of the platform stand-in, call mobileAuth
 * and show the result that comes back.
 */
public class ExampleHostActivity extends Activity implements DYRZResult {
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ID_NO = "id_no";
    public static final String EXTRA_MOBILE = "mobile";

    private TextView resultView;
    private DYRZResultBean result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        resultView.setText("认证中…");
        setContentView(resultView);

        // getExtras returns null for an intent without extras, so this screen has to be launched
        // with all five keys set.
        Bundle extras = getIntent().getExtras();
        // The last argument is a per-launch identifier made of a fixed prefix and the current time
        // in milliseconds.
        DYRZSDK.getInstance(extras.getString(EXTRA_APP_ID), extras.getString(EXTRA_APP_KEY), DYRZSDK.BUILD_DEBUG)
                .mobileAuth(this, extras.getString(EXTRA_NAME), extras.getString(EXTRA_ID_NO),
                        extras.getString(EXTRA_MOBILE), "example-" + System.currentTimeMillis(), this);
    }

    @Override
    public void dyrzResultCallBack(DYRZResultBean bean) {
        // Stored before the view is touched, so a poller sees completion as soon as the callback
        // runs.
        result = bean;
        String text = "code=" + bean.getCode() + " msg=" + bean.getMsg() + " token=" + bean.getToken();
        resultView.setText(text);
        System.out.println("DYRZ result: " + text);
    }

    public DYRZResultBean getResult() {
        return result;
    }
}
