// Stand-in for the face liveness SDK: the best-face capture, one picture from the camera.
package com.facefr.server.out;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import com.facefr.server.in.CollectInfoInstance;

import java.util.List;

public class CapturePicManager implements ManagerBaseInterface, CameraShots.Listener {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CameraShots mShots;
    private ServeOutCallBack mCallBack;
    private boolean mBtn;
    private boolean mDone;
    private Bitmap mFace;

    public CapturePicManager(Activity activity) {
        mShots = new CameraShots(activity);
    }

    @Override
    public void setOutCallBack(ServeOutCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void show(LinearLayout parent) {
        mShots.show(parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtn) {
                    capture();
                }
            }
        });
        // setBtn follows show, so the choice is read when the posted start runs
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mBtn) {
                    capture();
                }
            }
        });
    }

    private void capture() {
        if (!mDone && !mShots.isBusy()) {
            mShots.start(1, this);
        }
    }

    @Override
    public void onShots(List<byte[]> jpegs) {
        mDone = true;
        // The one picture taken becomes the result as it is; no face detection picks or rejects it
        // here.
        byte[] jpeg = jpegs == null ? null : jpegs.get(0);
        mFace = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        CollectInfoInstance collected = CollectInfoInstance.getInstance();
        collected.setSelBuffer(mFace == null ? null : jpeg);
        collected.setStrPhotoBase64(mFace == null ? null : Base64.encodeToString(jpeg, Base64.NO_WRAP));
        if (mCallBack != null) {
            mCallBack.BestFaceNoticed(0);
        }
    }

    @Override
    public void setBtn(boolean showBtn) {
        mBtn = showBtn;
    }

    @Override
    public void pause() {
        mShots.stop();
    }

    @Override
    public Bitmap getFacePhoto() {
        return mFace;
    }
}
