/*
 * Drives the SDK's home screen through Robolectric: openHome starts dyrzAuth from a host activity
 * and waits for the home screen, and the static helpers find views by resource name or by label so
 * the other test classes can reuse them. One test checks the grid's six labels and which screen
 * each of the first five items starts; the other checks that the back button reports a cancel and
 * closes the screen.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlator.dyrz.ui.AuthBankActivity;
import com.garlator.dyrz.ui.AuthFaceIdActivity;
import com.garlator.dyrz.ui.AuthMobileActivity;
import com.garlator.dyrz.ui.DyrzHomeActivity;
import com.garlator.dyrz.ui.NFCActivity;

import java.util.ArrayList;

import org.junit.Test;

public class HomeScreenTest extends SdkTestBase {

    /** The host starts dyrzAuth for the open demo app; returns the home screen with its grid laid out. */
    static DyrzHomeActivity openHome(DYRZResult host) throws InterruptedException {
        sdk(OPEN).dyrzAuth(hostActivity(), "txn-home", host);
        DyrzHomeActivity home = started(DyrzHomeActivity.class).get();
        // Idling the main looper lets the RecyclerView lay out its items; until then
        // findViewHolderForAdapterPosition has no holder to give for them.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Resolves an id by name at run time from the package's resources; an unknown name gives 0,
     * and view then finds nothing.
     */
    static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    static View view(Activity a, String name) {
        return a.findViewById(id(a, name));
    }

    static void type(Activity a, String field, String text) {
        ((EditText) view(a, field)).setText(text);
    }

    /** Clicks the view showing this label (buttons without an id). */
    static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a label that appears twice, or not at all, fails with
        // the label as the message.
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    static void tap(DyrzHomeActivity home, int position) {
        ((RecyclerView) view(home, "dyrz_recycle_view")).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void gridListsEnabledProductsAndOpensTheirScreens() throws Exception {
        DyrzHomeActivity home = openHome(host);
        RecyclerView grid = (RecyclerView) view(home, "dyrz_recycle_view");
        String[] names = {"人脸识别", "运营商认证", "银行卡认证", "支付宝认证", "eID认证", "市民云认证"};
        assertEquals(names.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) item.findViewById(id(home, "service_item_name"))).getText().toString());
        }
        // Indexed like names; the null at position 3 skips that item, and the sixth item is never
        // tapped.
        Class<?>[] screens = {AuthFaceIdActivity.class, AuthMobileActivity.class, AuthBankActivity.class, null, NFCActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                tap(home, i);
                assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Opening these screens reports nothing to the host.
        assertTrue(results.isEmpty());
    }

    @Test
    public void backOnHomeCancels() throws Exception {
        DyrzHomeActivity home = openHome(host);
        view(home, "left_back_btn").performClick();
        DYRZResultBean r = result();
        assertResult(r, "1", "认证取消");
        // A cancel from the home screen carries auth type 0.
        assertEquals(0, (int) r.getAuthType());
        assertTrue(home.isFinishing());
    }
}
