/*
 * Captures a single face photo before the liveness step. onCreate builds a CapturePicManager with
 * this activity as its callback, and onResume shows it inside view_picture_parent. When
 * BestFaceNoticed brings a photo, the bitmap is converted to bytes for the shared
 * CollectInfoInstance and the flow moves on to FaceAuthActivity. Without a photo it reports
 * failure through resultCallBack instead.
 */
package com.garlator.dyrz.ui.dyrzface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.R;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.facefr.activity.FaceBaseActivity;
import com.facefr.server.in.CollectInfoInstance;
import com.facefr.server.out.CapturePicManager;
import com.facefr.server.out.ManagerBaseInterface;
import com.facefr.server.out.ServeOutCallBack;
import com.x.util.BmpUtil;

/**
 * 照片拍摄Activity
 *
 */

public class FacePictureActivity extends FaceBaseActivity implements ServeOutCallBack {

    private ManagerBaseInterface mManager;
    /**
     * Holds the captured photo only between getFacePhoto and recycle, then goes back to null.
     */
    private Bitmap mBestBmp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_picture);
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        //照片拍摄模式
        mManager = new CapturePicManager(this);
        mManager.setOutCallBack(FacePictureActivity.this);

    }

    @Override
    public void BestFaceNoticed(int action) {
        mBestBmp = mManager.getFacePhoto();
        if (mBestBmp != null) {
            // Conversion must come before recycle, since a recycled bitmap can no longer be read.
            byte[] selBuffer = BmpUtil.Bitmap2Bytes(mBestBmp);
            if (CollectInfoInstance.getInstance() != null) {
                CollectInfoInstance.getInstance().setSelBuffer(selBuffer);
            }
            if (!mBestBmp.isRecycled()) {
                mBestBmp.recycle();
                mBestBmp = null;
            }
            Intent intent = new Intent(this, FaceAuthActivity.class);
            Bundle bundle = new Bundle();
            // auth_type (default 3) and idCard are forwarded; FaceAuthActivity sets the difficulty from idCard.
            bundle.putInt("auth_type", getIntent().getExtras().getInt("auth_type", 3));
            bundle.putString("idCard", getIntent().getExtras().getString("idCard"));
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing here makes onPause drop this activity from the ActivityManager registry.
            finish();
        } else {
            //人脸检测失败
            resultCallBack("2009", "人脸检测失败", "");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mManager.show((LinearLayout) findViewById(R.id.view_picture_parent));
        mManager.setBtn(false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // No null check is needed here because onCreate always assigns mManager.
        mManager.pause();
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBack() {
        //点击返回按钮 回调当前用户取消操作
        resultCallBack("1", "取消操作", "");
    }

    /**
     * Reports the same way as FaceAuthActivity: auth type 3 is fixed, and all registered
     * activities are closed after the listener is called.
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
        // Hardware back reports a cancel with code 1 before super handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击物理返回键取消操作
            resultCallBack("1", "取消操作", "");
        }
        return super.onKeyDown(keyCode, event);
    }
}
