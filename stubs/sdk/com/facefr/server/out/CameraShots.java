// Stand-in for the face liveness SDK: takes JPEG pictures from the camera (the front one if there
// is one, else camera 0), one after another, and reports them on the main thread.
package com.facefr.server.out;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

class CameraShots {

    interface Listener {
        /** The JPEG pictures, or null when the camera gave none. */
        void onShots(List<byte[]> jpegs);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView mPreview;
    private Camera mCamera;
    /** Changes on every start and stop, so a late picture of a stopped capture is dropped. */
    private int mRun;
    private boolean mBusy;

    CameraShots(Context context) {
        mPreview = new SurfaceView(context);
    }

    /** Puts the camera view into the parent (once). */
    SurfaceView show(LinearLayout parent) {
        if (mPreview.getParent() != parent) {
            if (mPreview.getParent() != null) {
                ((ViewGroup) mPreview.getParent()).removeView(mPreview);
            }
            parent.addView(mPreview, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mPreview;
    }

    boolean isBusy() {
        return mBusy;
    }

    /** Takes count pictures; the listener is called once, on the main thread. */
    void start(int count, Listener listener) {
        stop();
        mBusy = true;
        int run = ++mRun;
        try {
            int cameras = Camera.getNumberOfCameras();
            if (cameras == 0) {
                finish(run, null, listener);
                return;
            }
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < cameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            mCamera = Camera.open(id);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            mCamera.setParameters(parameters);
            Surface surface = mPreview.getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                mCamera.setPreviewDisplay(mPreview.getHolder());
            } else {
                mCamera.setPreviewTexture(new SurfaceTexture(0));
            }
            mCamera.startPreview();
            shoot(run, count, new ArrayList<byte[]>(), listener);
        } catch (Exception e) {
            finish(run, null, listener);
        }
    }

    private void shoot(final int run, final int count, final List<byte[]> jpegs, final Listener listener) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run != mRun) {
                            return;
                        }
                        if (data == null || data.length == 0) {
                            finish(run, null, listener);
                            return;
                        }
                        jpegs.add(data);
                        if (jpegs.size() >= count) {
                            finish(run, jpegs, listener);
                            return;
                        }
                        try {
                            mCamera.startPreview();
                            shoot(run, count, jpegs, listener);
                        } catch (RuntimeException e) {
                            finish(run, null, listener);
                        }
                    }
                });
            }
        });
    }

    private void finish(final int run, final List<byte[]> jpegs, final Listener listener) {
        release();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (run == mRun) {
                    mBusy = false;
                    listener.onShots(jpegs);
                }
            }
        });
    }

    /** Stops a capture that is under way and frees the camera. */
    void stop() {
        mRun++;
        mBusy = false;
        release();
    }

    private void release() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            mCamera.release();
            mCamera = null;
        }
    }
}
