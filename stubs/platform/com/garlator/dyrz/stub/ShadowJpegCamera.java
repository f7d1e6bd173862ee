// Test stand-in for the device camera (Robolectric shadow of android.hardware.Camera): a back
// camera 0 and a front camera 1, JPEG picture format, and pictures that are a real JPEG read from
// the file named by the setting "dyrz.camera.image" (default: the first person's face of
// /dyrz-stub-data.json). "dyrz.camera.image" set to "" = a device without a camera; an unreadable
// file = a camera that gives an empty picture.
package com.garlator.dyrz.stub;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

    @RealObject
    private Camera realCamera;

    @Implementation
    protected static int getNumberOfCameras() {
        addCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        addCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    /**
     * Robolectric clears the cameras after each test; they come back on first use. Both are mounted
     * upright (orientation 0), as the image files are upright pictures.
     */
    private static void addCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0 && !"".equals(System.getProperty("dyrz.camera.image"))) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 0;
            addCameraInfo(0, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 0;
            addCameraInfo(1, front);
        }
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("picture-format") == null) {
            parameters.setPictureFormat(ImageFormat.JPEG);
        }
        return parameters;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, realCamera);
        }
        if (postview != null) {
            postview.onPictureTaken(null, realCamera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(readPicture(), realCamera);
        }
    }

    private static byte[] readPicture() {
        String path = System.getProperty("dyrz.camera.image");
        try (InputStream in = path != null ? new FileInputStream(path) : firstFace()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static InputStream firstFace() throws Exception {
        String face = StubData.read().getJSONArray("people").getJSONObject(0).getString("face");
        InputStream in = ShadowJpegCamera.class.getResourceAsStream("/" + face);
        if (in == null) {
            throw new IOException("/" + face + " not found");
        }
        return in;
    }
}
