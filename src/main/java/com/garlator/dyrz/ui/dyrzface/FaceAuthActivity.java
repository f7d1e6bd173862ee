/*
 * Runs the liveness-action check that follows the face photo step. onResume configures a
 * BodyCheckManager from DYRZManager's action count and the idCard extra, then shows it inside
 * view_bodycheck_parent. The manager reports back through detectionOk and onBack. A success stores
 * the captured bitmaps and packaged data in the shared CollectInfoInstance and then calls one of
 * two authorizers, picked by the auth_type extra. Failure, on-screen back and the hardware back
 * key all go through resultCallBack.
 */
package com.garlator.dyrz.ui.dyrzface;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.R;
import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthFaceWithAlipay;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.Utils;
import com.facefr.activity.FaceBaseActivity;
import com.facefr.server.in.CollectInfoInstance;
import com.facefr.server.out.BodyCheckBaseInterface;
import com.facefr.server.out.BodyCheckManager;
import com.facefr.server.out.BodyServerOutCallBack;
import com.x.util.Check;

import java.util.List;

/**
 * 动作配合界面
 *
 */
public class FaceAuthActivity extends FaceBaseActivity implements BodyServerOutCallBack {

    private BodyCheckBaseInterface mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_auth);
        // Registered under the local class name so that onPause can remove it when finishing and
        // closeAllActivity can close it with the rest of the flow.
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        mManager = new BodyCheckManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null count falls back to 3, and the same value sets both the picture count and the
        // action count.
        Integer actionNumber = DYRZManager.getInstance().getActionNumber();
        if (actionNumber == null) {
            actionNumber = 3;//默认3个动作
        }
        mManager.setPictureNum(actionNumber);
        mManager.setActType(7);
        //动作数
        mManager.setActCount(actionNumber);
        String idCardStr = getIntent().getExtras().getString("idCard");
        // Only an 18-character idCard is inspected: characters 6 to 9 go to Utils.getCurrentAge,
        // and a result above 55 (say 60) selects difficulty 0, while 55 or less, any other length,
        // or null selects 1.
        if (idCardStr != null && idCardStr.length() == 18) {
            int currentAge = Utils.getCurrentAge(idCardStr.substring(6, 10));
            if (currentAge > 55) {
                mManager.setActDifficult(0);
            } else {
                mManager.setActDifficult(1);
            }
        } else {
            mManager.setActDifficult(1);
        }

        mManager.isOpenTick(false);
        mManager.setOutCallBack(this);
        mManager.show((LinearLayout) findViewById(R.id.view_bodycheck_parent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mManager != null) {
            mManager.pause();
        }
        // The registry entry is dropped only when the activity is really ending, not on a
        // temporary pause.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }


    @Override
    public void detectionOk(boolean isSuccess) {
        if (isSuccess) {
            boolean isgetData = false;
            List<Bitmap> bodyBmps = mManager.getBmpList();
            String packagedData = mManager.getPackagedData();
            CollectInfoInstance collectInfoInstance = CollectInfoInstance.getInstance();
            // isgetData is true only when Check.IsStringNULL does not flag packagedData; if the
            // instance is null nothing is stored, but the authorizer is still called.
            if (collectInfoInstance != null) {
                collectInfoInstance.setBodyBmps(bodyBmps);
                collectInfoInstance.setBodySuccess(isSuccess);
                if (!Check.IsStringNULL(packagedData)) {
                    isgetData = true;
                }
                collectInfoInstance.setIsgetData(isgetData);
                collectInfoInstance.setStrPhotoBase64(packagedData);
            }
            // With the default of 3 AuthFace runs, any other value runs the second authorizer, and
            // the activity finishes without calling resultCallBack.
            if (getIntent().getExtras().getInt("auth_type", 3) == 3) {
                AuthFace.getInstance().authFace();
            } else {
                AuthFaceWithAlipay.getInstance().authFace();
            }
            finish();
        } else {
            resultCallBack("2010", "活体检测失败", "");
        }
    }

    @Override
    public void onBack() {
        //点击返回按钮 回调当前用户取消操作
        resultCallBack("1", "取消操作", "");
    }

    /**
     * The result always carries auth type 3 whatever the auth_type extra was, and all registered
     * activities are closed only after the listener has been called.
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(3);
        resultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
        ActivityManager.getInstance().closeAllActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports a cancel with code 1, and super still handles the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击物理返回键取消操作
            resultCallBack("1", "取消操作", "");
        }
        return super.onKeyDown(keyCode, event);
    }

}
