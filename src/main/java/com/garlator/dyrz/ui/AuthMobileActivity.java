/*
 * Collects a real name, ID number and mobile number, checks them on the device and passes them to
 * AuthMobile for mobile-number verification. Fields are found by resource names looked up through
 * MResource. The activity is kept in ActivityManager under its local class name from
 * initializeData until onPause sees it finishing.
 */
package com.garlator.dyrz.ui;

import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.ValidateUtils;

/**
 * The type Auth mobile activity.
 */
public class AuthMobileActivity extends BaseActivity {

    private EditText mNameET;
    private EditText mIdET;
    private EditText mMobileET;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_mobile"));
    }

    @Override
    protected void initializeViews() {
        this.showTitle("手机号认证");
        this.mNameET = findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        this.mIdET = findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
        this.mMobileET = findViewById(MResource.getIdByName(this, "id", "auth_id_mobile_et"));
    }

    @Override
    protected void initializeData() {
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
        String mobileStr = this.mMobileET.getText().toString();
        // The first empty field, or an ID number rejected by ValidateUtils, stops with a short
        // toast. The mobile number is only checked for being non-empty, and a new AuthMobile is
        // created for each accepted click.
        if (nameStr.length() == 0) {
            T.showShort(this.getApplicationContext(), "请输入真实姓名!");
        } else if (idStr.length() == 0) {
            T.showShort(this.getApplicationContext(), "请输入身份证号!");
        } else if (mobileStr.length() == 0) {
            T.showShort(this.getApplicationContext(), "请输入手机号!");
        } else if (!ValidateUtils.validateIdentityCard(idStr)) {
            T.showShort(this.getApplicationContext(), "身份证号有误!");
        } else {
            AuthMobile mobile = new AuthMobile();
            mobile.authMobile(this, nameStr, idStr, mobileStr);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing keeps the entry during an ordinary pause and removes it only when the
        // activity is leaving.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }

}
