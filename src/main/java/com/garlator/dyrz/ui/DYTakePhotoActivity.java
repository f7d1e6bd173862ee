/*
 * Shows a front-camera preview sized to half the screen height and, when the button is tapped,
 * captures a JPEG, rotates and shrinks it, and stores it as a string under "dyfacePhoto.data". It
 * then calls AuthUserInfo's authUser and finishes. mIsClick keeps a second tap from starting
 * another capture while one is in progress. onResume reapplies the view sizes and restarts the
 * preview each time the screen returns. Pressing back reports code "1" with type 10 through
 * ResultCallBack.
 */
package com.garlator.dyrz.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlator.dyrz.R;
import com.garlator.dyrz.api.AuthUserInfo;
import com.garlator.dyrz.utils.DYFileUtil;
import com.garlator.dyrz.utils.DisplayUtil;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.view.DYCameraView;
import com.garlator.dyrz.view.DYFocusImg;
import com.x.util.BmpUtil;
import com.x.util.MiniBitmap;

public class DYTakePhotoActivity extends AppCompatActivity{

    private DYCameraView mCameraView;
    private ImageView mFaceFrame;
    private Button mTakeBtn;
    private DYFocusImg mFocusImg;
    /**
     * Holds the decoded capture and, after transformation, the bitmap that is serialized and
     * saved.
     */
    private Bitmap mCurFrame;
    /**
     * Built on the first JPEG capture and reused afterwards, so rotation and scale are fixed by
     * the first photo's shape and camera.
     */
    private Matrix mMatrix;
    private Bitmap mBmpFaceBg;

    /**
     * The y value from DisplayUtil.getScreenMetrics; setParams derives every view size from it.
     */
    private int mScreenHeight;

    private boolean mIsClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dytake_photo);

        mIsClick = true;
        mScreenHeight = DisplayUtil.getScreenMetrics(this).y;

        mCameraView = findViewById(R.id.tabke_photo_cv);

        mFocusImg = findViewById(R.id.tabke_photo_focus);
        mFaceFrame = findViewById(R.id.take_photo_frame);
        mTakeBtn = findViewById(R.id.take_photo_btn);
        mTakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the asynchronous capture so repeated taps cannot
                // queue more takePicture calls.
                if(mIsClick) {
                    mIsClick = false;
                    // When no preview is running, the flag is restored and
                    // isNextOperationAbled(false) restarts the preview instead of capturing.
                    if (mCameraView.isPreviewing()) {
                        mCameraView.takePicture(new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {
                                // Missing view, data or camera leave nothing to save, so the flag
                                // is reset to allow another tap.
                                if (mCameraView == null) {
                                    mIsClick = true;
                                } else if (data == null || camera == null) {
                                    mIsClick = true;
                                } else if (camera.getParameters().getPictureFormat() == PixelFormat.JPEG) {
                                    mCurFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    if (mMatrix == null) {
                                        mMatrix = new Matrix();
                                        // Rotation and scaling are only set when the display
                                        // orientation is 90; otherwise the matrix stays identity.
                                        // A portrait frame (width <= height) rotates 180 for the
                                        // front camera and 0 for the back camera; a landscape
                                        // frame rotates 270 for the front and 90 for the back.
                                        if (mCameraView.getiDisplayOrientation() == 90) {
                                            if (mCurFrame.getWidth() <= mCurFrame.getHeight()) {
                                                if (mCameraView.getCurOpenCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                                    mMatrix.postRotate(180);
                                                } else {
                                                    mMatrix.postRotate(0);
                                                }
                                            } else {
                                                if (mCameraView.getCurOpenCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                                    mMatrix.postRotate(270);
                                                } else {
                                                    mMatrix.postRotate(90);
                                                }
                                            }

                                            int iMaxPhotoSize = 0;
                                            if (mCurFrame.getHeight() >= mCurFrame.getWidth()) {
                                                iMaxPhotoSize = mCurFrame.getHeight();
                                            } else {
                                                iMaxPhotoSize = mCurFrame.getWidth();
                                            }
                                            // The longer side is scaled down to 640; for example,
                                            // 1280x960 gives 640/1280 = 0.5 and a 640x480 result.
                                            // Smaller frames are left at their size.
                                            if (iMaxPhotoSize > 640) {
                                                float fScaleTemp = 640f / iMaxPhotoSize;
                                                mMatrix.postScale(fScaleTemp, fScaleTemp);
                                            }
                                        }
                                    }

                                    mCurFrame = BmpUtil.getBitmap(mCurFrame, mMatrix, false);
                                    String strFace = BmpUtil.bmpToString(mCurFrame);
                                    // This is the file AuthorityActivity reads when auth_type is
                                    // 10, so the photo reaches the authorization result.
                                    DYFileUtil.write(DYTakePhotoActivity.this, "dyfacePhoto.data", strFace);
                                    // Authorization starts before finish(), and the flag is reset
                                    // so a reused instance would accept taps again.
                                    AuthUserInfo.getInstance().authUser();
                                    mIsClick = true;
                                    finish();
                                }
                            }
                        });
                    } else {
                        mIsClick = true;
                        isNextOperationAbled(false);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so layout sizes and the preview are restored after the screen was
        // hidden; the boolean result is ignored.
        initCameraView();
    }

    private boolean initCameraView(){
        boolean bIsSuc = false;
        if(mCameraView!= null){
            setParams();
            // The front camera is requested before startPreview so the preview opens on it.
            mCameraView.setFirstCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
            mCameraView.setFullScreen(false);
            mCameraView.startPreview();
            bIsSuc = true;
        }
        return bIsSuc;
    }

    private void setParams(){

        // The preview is half the screen height with a 3:4 width; for example, a 1920 px screen
        // gives 960 high and 720 wide.
        int mHeight = mScreenHeight / 2;
        int mWidth = (int) (mHeight * 0.75);
        FrameLayout.LayoutParams lp;
        // The cast requires the camera view's parent to be a FrameLayout.
        lp = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
        lp.height = mHeight;
        lp.width = mWidth;
        mCameraView.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = mFaceFrame.getLayoutParams();
        lp2.width = mWidth;
        mFaceFrame.setLayoutParams(lp2);
        // The frame image is decoded and resized to the preview width on each setParams call, so
        // it matches the current width.
        mBmpFaceBg = BitmapFactory.decodeResource(getResources(), R.mipmap.dy_face_frame);
        mBmpFaceBg = MiniBitmap.resizeBitmap(mBmpFaceBg,mWidth);
        mFaceFrame.setImageBitmap(mBmpFaceBg);

        ViewGroup.LayoutParams lp4 = mFocusImg.getLayoutParams();
        lp4.width = mWidth;
        lp4.height = mHeight;
        mFocusImg.setLayoutParams(lp4);
    }

    /**
     * Both branches reset the button text and make it clickable; only false restarts the preview.
     */
    private void isNextOperationAbled(boolean bIsAbled){
        if(mCameraView != null){
            if(bIsAbled){
                 mTakeBtn.setText("拍照");
            } else {
                mCameraView.startPreview();
                mTakeBtn.setText("拍照");
            }
            mTakeBtn.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Cancel is reported with type 10 before default back handling runs and closes the
            // screen.
            ResultCallBack.resultCallBack("1", "取消操作", 10);
        }
        return super.onKeyDown(keyCode, event);
    }

}
