/*
 * Exercises eID authentication over NFC, with the NFC feature reported as present and enabled. The
 * first path starts on dyrzAuth's home grid and goes through a card tap, PIN entry and the name/ID
 * form to a token. The second shows that a wrong or empty PIN stops the flow before anything
 * further starts. tapCard delivers a simulated IsoDep tag and answers the PIN dialog.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlator.dyrz.ui.DyrzHomeActivity;
import com.garlator.dyrz.ui.IDCardActivity;
import com.garlator.dyrz.ui.NFCActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EidAuthTest extends SdkTestBase {
    @Before
    public void nfcOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    /** Holds the card with this tag id to the phone and answers the PIN dialog. */
    static void tapCard(ActivityController<NFCActivity> nfc, String tagId, String pin) {
        // Two hex characters make one byte, so the string must have even length; "0A", for
        // example, parses to 10.
        byte[] id = new byte[tagId.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(tagId.substring(2 * i, 2 * i + 2), 16);
        }
        // The mock tag offers only IsoDep and is delivered as ACTION_TECH_DISCOVERED to the
        // running NFCActivity, which then shows the PIN dialog read below.
        Tag tag = Tag.createMockTag(id, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        nfc.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_et_pin)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that work started by the OK click finishes before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eidFromHomeGridEndsWithToken() throws Exception {
        sdk(OPEN).dyrzAuth(hostActivity(), "txn-eid-1", host);
        DyrzHomeActivity home = started(DyrzHomeActivity.class).get();
        RecyclerView grid = home.findViewById(R.id.dyrz_recycle_view);
        // Clicks the grid cell whose label reads eID认证 (eID authentication).
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.service_item_name);
            if ("eID认证".contentEquals(label.getText())) {
                grid.getChildAt(i).performClick();
            }
        }
        ActivityController<NFCActivity> nfc = started(NFCActivity.class);
        tapCard(nfc, "04A1B2C3D4E501", "123456");
        // Peeks rather than consumes the request for the ID form, keeping it so the result can be
        // delivered against it below.
        Intent askId = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityController<IDCardActivity> idCard = started(IDCardActivity.class);
        EditText name = idCard.get().findViewById(R.id.auth_id_name_et);
        name.setText(ZS_NAME);
        ((EditText) idCard.get().findViewById(R.id.auth_id_id_et)).setText(ZS_ID);
        ViewGroup form = (ViewGroup) name.getParent();
        // The form's confirm button is the last child of the container holding the name field.
        form.getChildAt(form.getChildCount() - 1).performClick();
        // Hands the ID form's result intent back to NFCActivity as if IDCardActivity had finished
        // with RESULT_OK.
        shadowOf(nfc.get()).receiveResult(askId, Activity.RESULT_OK, shadowOf(idCard.get()).getResultIntent());
        DYRZResultBean r = result();
        assertResult(r, "0", "认证成功");
        assertFalse(r.getToken().isEmpty());
    }

    @Test
    public void wrongOrEmptyPinDoesNotSign() throws Exception {
        // NFCActivity is built directly, outside any SDK flow.
        ActivityController<NFCActivity> nfc = Robolectric.buildActivity(NFCActivity.class).setup();
        tapCard(nfc, "04A1B2C3D4E501", "654321");
        // A wrong PIN makes signing fail (EID签名失败!), and no activity is started.
        assertEquals("EID签名失败!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An empty PIN produces a different toast, 密码输入错误! (password entered wrongly), and again
        // nothing starts.
        tapCard(nfc, "04A1B2C3D4E501", "");
        assertEquals("密码输入错误!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
