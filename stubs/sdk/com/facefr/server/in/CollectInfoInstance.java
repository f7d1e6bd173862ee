// Stand-in for the face liveness SDK: what the current capture collected (pictures, best face).
package com.facefr.server.in;

import android.graphics.Bitmap;

import java.util.List;

public class CollectInfoInstance {

    private static final CollectInfoInstance sInstance = new CollectInfoInstance();

    private byte[] mSelBuffer;
    private String mStrPhotoBase64;
    private List<Bitmap> mBodyBmps;
    private boolean mBodySuccess;
    private boolean mIsgetData;

    public static CollectInfoInstance getInstance() {
        return sInstance;
    }

    /** The best face picture (the camera's JPEG, or what the caller stored). */
    public byte[] getSelBuffer() {
        return mSelBuffer;
    }

    public void setSelBuffer(byte[] selBuffer) {
        mSelBuffer = selBuffer;
    }

    /** The best face as Base64 (NO_WRAP) of the camera's JPEG. */
    public String getStrPhotoBase64() {
        return mStrPhotoBase64;
    }

    public void setStrPhotoBase64(String strPhotoBase64) {
        mStrPhotoBase64 = strPhotoBase64;
    }

    public void setBodyBmps(List<Bitmap> bodyBmps) {
        mBodyBmps = bodyBmps;
    }

    public void setBodySuccess(boolean bodySuccess) {
        mBodySuccess = bodySuccess;
    }

    public void setIsgetData(boolean isgetData) {
        mIsgetData = isgetData;
    }
}
