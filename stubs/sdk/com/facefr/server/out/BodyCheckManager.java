// Stand-in for the face liveness SDK: the liveness check, a camera picture per action.
package com.facefr.server.out;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.LinearLayout;

import com.facefr.server.in.CollectInfoInstance;

import java.util.ArrayList;
import java.util.List;

public class BodyCheckManager implements BodyCheckBaseInterface, CameraShots.Listener {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CameraShots mShots;
    private BodyServerOutCallBack mCallBack;
    private int mPictureNum = 1;
    private int mActCount = 1;
    // action kind, difficulty and tick sound: kept, a camera-only check has no use for them
    private int mActType;
    private int mActDifficult;
    private boolean mOpenTick;
    private boolean mDone;
    private final List<Bitmap> mBmps = new ArrayList<Bitmap>();
    private String mPackagedData;

    public BodyCheckManager(Activity activity) {
        mShots = new CameraShots(activity);
    }

    @Override
    public void setPictureNum(int pictureNum) {
        mPictureNum = Math.max(1, pictureNum);
    }

    @Override
    public void setActType(int actType) {
        mActType = actType;
    }

    @Override
    public void setActCount(int actCount) {
        mActCount = Math.max(1, actCount);
    }

    @Override
    public void setActDifficult(int actDifficult) {
        mActDifficult = actDifficult;
    }

    @Override
    public void isOpenTick(boolean openTick) {
        mOpenTick = openTick;
    }

    @Override
    public void setOutCallBack(BodyServerOutCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void show(LinearLayout parent) {
        mShots.show(parent);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDone && !mShots.isBusy()) {
                    mShots.start(Math.max(mActCount, mPictureNum), BodyCheckManager.this);
                }
            }
        });
    }

    @Override
    public void onShots(List<byte[]> jpegs) {
        mDone = true;
        mBmps.clear();
        mPackagedData = null;
        // Success here only means that each picture decoded as a bitmap. This stub runs no face or
        // action detection, so a check cannot fail on liveness as it can with the SDK.
        boolean ok = jpegs != null;
        for (int i = 0; ok && i < jpegs.size(); i++) {
            Bitmap bmp = BitmapFactory.decodeByteArray(jpegs.get(i), 0, jpegs.get(i).length);
            ok = bmp != null;
            if (ok && mBmps.size() < mPictureNum) {
                mBmps.add(bmp);
            }
        }
        CollectInfoInstance collected = CollectInfoInstance.getInstance();
        if (ok) {
            // the best face: the first picture, as the camera gave it
            byte[] best = jpegs.get(0);
            mPackagedData = Base64.encodeToString(best, Base64.NO_WRAP);
            collected.setSelBuffer(best);
            collected.setStrPhotoBase64(mPackagedData);
        } else {
            mBmps.clear();
            collected.setStrPhotoBase64(null);
        }
        if (mCallBack != null) {
            mCallBack.detectionOk(ok);
        }
    }

    @Override
    public void pause() {
        mShots.stop();
    }

    @Override
    public List<Bitmap> getBmpList() {
        return mBmps;
    }

    @Override
    public String getPackagedData() {
        return mPackagedData;
    }
}
