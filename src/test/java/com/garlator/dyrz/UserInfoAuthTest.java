/*
 * Tests identity authentication with a photo: with camera and storage permissions granted the SDK
 * opens the photo screen, and taking a picture ends with a token and non-empty data, while the
 * back key cancels. Without the permissions the SDK answers at once, checking the camera
 * permission before storage.
 */
package com.garlator.dyrz;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;

import com.garlator.dyrz.ui.DYTakePhotoActivity;
import com.garlator.dyrz.view.DYCameraView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Native graphics: the photo screen turns the camera picture with a Matrix, which legacy graphics leaves empty. */
public class UserInfoAuthTest extends SdkTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    DYTakePhotoActivity photoScreen(String txn) throws Exception {
        // Granted before the call so the SDK opens the photo screen instead of answering with a
        // permission code.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        sdk(OPEN).userInfoAuth(hostActivity(), ZS_NAME, ZS_ID, txn, host);
        return started(DYTakePhotoActivity.class).get();
    }

    @Test
    public void userInfoAuthTakesPhotoAndEndsWithToken() throws Exception {
        DYTakePhotoActivity screen = photoScreen("txn-user-1");
        // The camera view must be previewing before the shutter button is clicked.
        assertTrue(screen.<DYCameraView>findViewById(R.id.tabke_photo_cv).isPreviewing());
        screen.findViewById(R.id.take_photo_btn).performClick();
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
        assertFalse(r.getData().isEmpty());
    }

    @Test
    public void backOnPhotoScreenCancels() throws Exception {
        photoScreen("txn-user-2").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult(result(), "1", "取消操作");
    }

    @Test
    public void missingPermissionsAre4000And4001() throws Exception {
        shadowOf(app).denyPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        sdk(OPEN).userInfoAuth(app, ZS_NAME, ZS_ID, "txn-user-3", host);
        // With all three denied, the camera permission is reported first, as 4000.
        assertResult(result(), "4000", "摄像头权限未开启");
        results.clear();
        // Granting only the camera moves the failure on to the storage check, 4001.
        shadowOf(app).grantPermissions(CAMERA);
        sdk(OPEN).userInfoAuth(app, ZS_NAME, ZS_ID, "txn-user-4", host);
        assertResult(result(), "4001", "存储读写权限未开启");
    }
}
