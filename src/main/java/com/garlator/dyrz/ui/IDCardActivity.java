/*
 * Collects a name and ID number, validates them and returns them to the calling screen with
 * RESULT_OK. The screen registers with ActivityManager when created and unregisters when
 * finishing, so closeAllActivity can end it mid-flow. onClick is public and takes a View, the
 * shape Android needs for a click handler named in layout XML.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.ValidateUtils;

/**
 * 输入姓名和身份证号，返回给调用页面（extras: name, idcard）
 */
public class IDCardActivity extends BaseActivity {

    private EditText mNameET;
    private EditText mIdET;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_id"));
    }

    @Override
    protected void initializeViews() {
        this.showTitle("身份信息");
        this.mNameET = findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        this.mIdET = findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
    }

    @Override
    protected void initializeData() {
        // Keyed by the local class name, so a second instance replaces the first entry in the map.
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
    }

    /**
     * On click.
     *
     * @param v the v
     */
    public void onClick(View v) {
        this.hideKeyBoard();
        String nameStr = this.mNameET.getText().toString();
        String idStr = this.mIdET.getText().toString();
        // The checks run in order and stop at the first failure, each showing one short toast. For
        // example, an empty name is reported even if the ID is also wrong.
        if (nameStr.length() == 0) {
            T.showShort(this.getApplicationContext(), "请输入真实姓名!");
        } else if (idStr.length() == 0) {
            T.showShort(this.getApplicationContext(), "请输入身份证号!");
        } else if (!ValidateUtils.validateIdentityCard(idStr)) {
            T.showShort(this.getApplicationContext(), "身份证号有误!");
        } else {
            Intent data = new Intent();
            data.putExtra("name", nameStr);
            data.putExtra("idcard", idStr);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only when the screen is really finishing, not when it is merely paused.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
