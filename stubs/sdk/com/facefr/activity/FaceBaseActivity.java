// Stand-in for the face liveness SDK: base of the screens that show its camera view.
package com.facefr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public abstract class FaceBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
