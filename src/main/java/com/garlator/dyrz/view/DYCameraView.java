/*
 * Shows a live camera preview in a SurfaceView and takes still pictures through the legacy Camera
 * API. The first startPreview opens the camera, rotates the preview to match the current display
 * and picks a preview size close to the target aspect ratio, then attaches the surface. If the
 * surface is not valid yet, surfaceCreated finishes the start later. Losing the surface or leaving
 * the window releases the camera, and a later startPreview opens it again.
 */
package com.garlator.dyrz.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.List;

/**
 * 相机预览：打开指定摄像头（没有时用另一个），按屏幕方向旋转预览，离开时释放摄像头
 */
public class DYCameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private int mFirstCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Holds -1 until openCamera succeeds.
     */
    private int mCurOpenCameraId = -1;
    /**
     * The clockwise degrees passed to setDisplayOrientation, exposed through
     * getiDisplayOrientation.
     */
    private int iDisplayOrientation;
    private boolean mFullScreen;
    /**
     * True only between a successful start and the next takePicture or release; it blocks a second
     * start and a second capture.
     */
    private boolean mPreviewing;

    public DYCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFirstCameraId(int cameraId) {
        this.mFirstCameraId = cameraId;
    }

    /**
     * 全屏时按屏幕比例选预览尺寸，否则按本控件比例
     */
    public void setFullScreen(boolean fullScreen) {
        this.mFullScreen = fullScreen;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public int getiDisplayOrientation() {
        return iDisplayOrientation;
    }

    public int getCurOpenCameraId() {
        return mCurOpenCameraId;
    }

    public void startPreview() {
        if (mCamera == null && !openCamera()) {
            return;
        }
        // 界面还没准备好时等 surfaceCreated 再开始预览
        Surface surface = getHolder().getSurface();
        // A null surface does not stop the attempt. Only a surface that exists but is not yet
        // valid defers the start, and the camera stays open so surfaceCreated can finish it.
        if (mPreviewing || (surface != null && !surface.isValid())) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
            mPreviewing = true;
        } catch (Exception e) {
            // A failed start leaves the camera open, so the next startPreview retries without
            // reopening it.
            mPreviewing = false;
        }
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (mCamera != null && mPreviewing) {
            // The camera stops its preview when it takes a picture. The flag is therefore cleared
            // first, and startPreview must be called again to resume.
            mPreviewing = false;
            mCamera.takePicture(null, null, callback);
        }
    }

    private boolean openCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return false;
        }
        // An ID that is not below the camera count falls back to camera 0; for example, asking for
        // ID 1 on a one-camera device opens camera 0.
        int cameraId = mFirstCameraId < count ? mFirstCameraId : 0;
        try {
            mCamera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // The rotation constants 0 to 3 map to 0, 90, 180 and 270 degrees.
            int degrees = rotation * 90;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras are mirrored, so the sum is inverted: sensor 270 at display
                // rotation 90 gives (360 - 0) % 360 = 0.
                iDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                // Back camera example: sensor 90 at display rotation 0 gives (90 - 0 + 360) % 360
                // = 90.
                iDisplayOrientation = (info.orientation - degrees + 360) % 360;
            }
            mCamera.setDisplayOrientation(iDisplayOrientation);
            setPreviewSize();
        } catch (RuntimeException e) {
            // 摄像头被占用或没有权限
            releaseCamera();
            return false;
        }
        mCurOpenCameraId = cameraId;
        return true;
    }

    private void setPreviewSize() {
        // Outside full screen the layout size is used. MATCH_PARENT or WRAP_CONTENT are negative,
        // so they hit the early return and the camera keeps its default size.
        int w = mFullScreen ? getResources().getDisplayMetrics().widthPixels : getLayoutParams().width;
        int h = mFullScreen ? getResources().getDisplayMetrics().heightPixels : getLayoutParams().height;
        if (w <= 0 || h <= 0) {
            return;
        }
        // 预览尺寸是横向的，按长边/短边比较
        float target = (float) Math.max(w, h) / Math.min(w, h);
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            float bestDiff = Math.abs((float) best.width / best.height - target);
            // When two sizes differ equally from the target, the wider one wins, so 1920x1080
            // beats 1280x720.
            if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
            }
        }
        params.setPreviewSize(best.width, best.height);
        mCamera.setParameters(params);
    }

    private void releaseCamera() {
        // The null check makes release repeatable, since surfaceDestroyed and onDetachedFromWindow
        // may both call it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This only resumes a camera already opened by startPreview; the surface callback never
        // opens the camera by itself.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseCamera();
    }
}
