/*
 * Exercises face authentication through faceAuth, faceWithAlipayAuth and the face item of
 * dyrzAuth's home grid, with the camera showing an image from stubs/data/faces chosen per test. It
 * covers success with a token and the name/ID form's permission request and ID check. It also
 * covers refused or missing camera permission, a mismatched face returned as Base64 photo data,
 * and both answers to the fallback offer made for a similar face. Finally, it has AuthFaceActivity
 * authenticate directly from name and ID extras.
 */
package com.garlator.dyrz;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garlator.dyrz.ui.AuthFaceActivity;
import com.garlator.dyrz.ui.AuthFaceIdActivity;
import com.garlator.dyrz.ui.DyrzHomeActivity;
import com.garlator.dyrz.ui.dyrzface.FaceAuthActivity;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FaceAuthTest extends SdkTestBase {
    /**
     * Resolved from the working directory, so the tests must run where stubs/data/faces exists.
     */
    static final String FACES = System.getProperty("user.dir") + "/stubs/data/faces/";
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearCamera() {
        // Clearing the image after each test keeps a later test from seeing this test's face.
        System.clearProperty("dyrz.camera.image");
    }

    /** The camera shows this face (a file of stubs/data/faces), and camera use is granted. */
    void face(String file) {
        System.setProperty("dyrz.camera.image", FACES + file);
        // Grants only CAMERA; the storage permissions keep whatever state they had.
        shadowOf(app).grantPermissions(CAMERA);
    }

    /** The user goes through the two face screens: best face, then liveness. */
    static void capture() throws InterruptedException {
        started(FacePictureActivity.class);
        started(FaceAuthActivity.class);
    }

    @Test
    public void faceAuthEndsWithToken() throws Exception {
        face("zhangsan.jpg");
        DYRZSDK sdk = sdk(OPEN);
        sdk.faceAuthSetActionNumber(2);
        sdk.faceAuth(hostActivity(), ZS_NAME, ZS_ID, "txn-face-1", host);
        capture();
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
    }

    /** dyrzAuth's home grid: the user taps the face item and gets the name/ID form. */
    AuthFaceIdActivity faceForm(String txn) throws Exception {
        sdk(OPEN).dyrzAuth(hostActivity(), txn, host);
        RecyclerView grid = started(DyrzHomeActivity.class).get().findViewById(R.id.dyrz_recycle_view);
        // The face item is the grid's first cell.
        grid.getChildAt(0).performClick();
        return started(AuthFaceIdActivity.class).get();
    }

    /** Taps the form's 确定 button (the last view of the layout) and returns the permission request it made, if any. */
    static PermissionsRequest confirm(Activity form) {
        // The first child of android.R.id.content is the root of the inflated layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        // Returns the most recent request, which may be older than this click if the tap requested
        // nothing.
        return shadowOf(form).getLastRequestedPermission();
    }

    @Test
    public void homeFaceFormAsksPermissionsThenAuthenticates() throws Exception {
        AuthFaceIdActivity form = faceForm("txn-face-2");
        ((EditText) form.findViewById(R.id.auth_id_name_et)).setText(ZS_NAME);
        EditText id = form.findViewById(R.id.auth_id_id_et);
        id.setText("110105199003071238");
        // No permission is granted yet, so the first confirm asks for all three camera and storage
        // permissions.
        PermissionsRequest asked = confirm(form);
        assertEquals(3, asked.requestedPermissions.length);
        face("zhangsan.jpg");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // new int[3] holds three zeros, which is PERMISSION_GRANTED for each. The form then checks
        // the ID and rejects this number with 身份证号有误! (wrong ID number).
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        assertEquals("身份证号有误!", ShadowToast.getTextOfLatestToast());
        id.setText(ZS_ID);
        // The permissions are granted now, so this confirm goes straight on to face capture.
        confirm(form);
        capture();
        assertResult(result(), "0", "认证成功");
    }

    @Test
    public void refusedPermissionClosesFaceForm() throws Exception {
        AuthFaceIdActivity form = faceForm("txn-face-3");
        PermissionsRequest asked = confirm(form);
        // A single denial makes the form show the missing-permission dialog.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Its negative button closes the form, and no outcome is reported.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void missingCameraPermissionIs4000() throws Exception {
        // Without CAMERA, both entry points report 4000 (camera permission not enabled) without
        // any capture screen being driven.
        shadowOf(app).denyPermissions(CAMERA);
        sdk(OPEN).faceAuth(hostActivity(), ZS_NAME, ZS_ID, "txn-face-4", host);
        assertResult(result(), "4000", "摄像头权限未开启");
        results.clear();
        sdk(OPEN).faceWithAlipayAuth(hostActivity(), ZS_NAME, ZS_ID, "txn-face-5", host);
        assertResult(result(), "4000", "摄像头权限未开启");
    }

    @Test
    public void faceMismatchBelow400ReturnsThePhoto() throws Exception {
        face("lisi.jpg");
        sdk(OPEN).faceAuth(hostActivity(), ZS_NAME, ZS_ID, "txn-face-6", host);
        capture();
        DYRZResultBean r = result();
        assertResult(r, "2004", "人脸识别比对不一致");
        // The expected data is the unchanged image file in standard Base64, so the reported photo
        // must match the file byte for byte.
        String photo = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(FACES, "lisi.jpg")));
        assertEquals(photo, r.getData());
        results.clear();
        sdk(OPEN).faceWithAlipayAuth(hostActivity(), ZS_NAME, ZS_ID, "txn-face-7", host);
        capture();
        r = result();
        // The same mismatch through faceWithAlipayAuth reports 5007 instead of 2004, again
        // carrying the photo.
        assertResult(r, "5007", "人脸识别比对不一致");
        assertEquals(photo, r.getData());
    }

    /** A similar face (similarity 400 or more) makes faceWithAlipayAuth offer Alipay; the user taps the button. */
    void answerAlipayOffer(String txn, int button, String text) throws Exception {
        face("zhangsan_similar.jpg");
        sdk(OPEN).faceWithAlipayAuth(hostActivity(), ZS_NAME, ZS_ID, txn, host);
        capture();
        // The offer dialog appears asynchronously, so the main looper is polled every 20 ms, up to
        // 500 times.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // No outcome exists yet, because the flow waits for the user's answer.
        assertTrue(results.isEmpty());
        Button b = ShadowDialog.getLatestDialog().findViewById(button);
        // 否 means no and 是 means yes.
        assertEquals(text, b.getText().toString());
        b.performClick();
    }

    @Test
    public void declinedAlipayOfferGivesVerifyError() throws Exception {
        answerAlipayOffer("txn-face-8", R.id.dlg_neg_btn, "否");
        // Declining reports 5007, the same code as a plain mismatch.
        assertResult(result(), "5007", "人脸识别比对不一致");
    }

    @Test
    public void acceptedAlipayOfferAuthenticatesByAlipay() throws Exception {
        answerAlipayOffer("txn-face-9", R.id.dlg_pos_btn, "是");
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
    }

    @Test
    public void authFaceActivityAuthenticatesCollectedFace() throws Exception {
        // A full faceAuth run comes first. Its outcome is read and cleared so that the next
        // outcome comes from AuthFaceActivity alone.
        face("zhangsan.jpg");
        sdk(OPEN).faceAuth(hostActivity(), ZS_NAME, ZS_ID, "txn-face-10", host);
        capture();
        result();
        results.clear();
        Intent intent = new Intent(app, AuthFaceActivity.class).putExtra("name", ZS_NAME).putExtra("idCard", ZS_ID);
        Activity screen = Robolectric.buildActivity(AuthFaceActivity.class, intent).setup().get();
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
        // The loading view still has an animation attached when the outcome arrives.
        assertFalse(shadowOf(screen.<View>findViewById(R.id.auth_face_loading)).getAnimations().isEmpty());
    }
}
