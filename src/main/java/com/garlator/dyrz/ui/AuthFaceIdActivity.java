/*
 * Collects a real name and ID number for face verification and makes sure the
 * CheckPermServer.PERMISSION_BODY permissions are granted before passing them to AuthFace. A click
 * calls faceAuth at once when permissionSet returns false; otherwise faceAuth runs from
 * onRequestPermissionsResult. The activity registers with ActivityManager in initializeData and
 * unregisters in onPause once it is finishing.
 */
package com.garlator.dyrz.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.ValidateUtils;
import com.x.util.CheckPermServer;

/**
 * The type Auth face id activity.
 */
public class AuthFaceIdActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private CheckPermServer mCheckPermServer;
    private EditText mNameET;
    private EditText mIdET;

    @Override
    protected void setContentView() {
        this.setContentView(MResource.getIdByName(this, "layout", "activity_auth_id"));
    }

    @Override
    protected void initializeViews() {
        this.showTitle("身份认证");
        this.mNameET = findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        this.mIdET = findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
        // The dialog listener given to CheckPermServer ends this screen with result code 1 instead
        // of continuing to the checks.
        mCheckPermServer = new CheckPermServer(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthFaceIdActivity.this.setResult(1);
                AuthFaceIdActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        this.hideKeyBoard();
        if (!mCheckPermServer.permissionSet(AuthFaceIdActivity.this, CheckPermServer.PERMISSION_BODY)) {
            faceAuth();
        }
    }

    private void faceAuth() {
        String nameStr = this.mNameET.getText().toString();
        String idStr = this.mIdET.getText().toString();
        // The checks stop at the first failure with a short toast. The shared AuthFace instance is
        // called only after both fields are filled and the ID number passes ValidateUtils.
        if (nameStr.length() == 0) {
            T.showShort(this.getApplicationContext(), "请输入真实姓名!");
        } else if (idStr.length() == 0) {
            T.showShort(this.getApplicationContext(), "请输入身份证号!");
        } else if (!ValidateUtils.validateIdentityCard(idStr)) {
            T.showShort(this.getApplicationContext(), "身份证号有误!");
        } else {
            AuthFace.getInstance().authFace(this, nameStr, idStr);
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Validation runs only for request code 0 with every permission granted. A denial or any
        // other request code shows the missing-permission dialog instead.
        if (requestCode == 0 && mCheckPermServer.hasAllPermissionGranted(grantResults)) {
            faceAuth();
        } else {
            mCheckPermServer.showMissingPermissionDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
