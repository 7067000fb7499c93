/*
 * Tests two links on the login screen, both of which finish only after a server answer. The
 * sign-up link shows a licence dialog whose positive button starts sign-up. The platform logo
 * opens the address the server gives with a view intent, and with the server stopped it toasts a
 * failure and starts nothing. Each test first checks that the click did nothing at once, then
 * waits.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginLinksTest extends AppCase {

    @Test
    public void licenceDialogLeadsToSignUp() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.signup).performClick();
        // The click returns at once; the dialog follows the server's answer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The licence text must begin with this fixed phrase.
        assertTrue(((TextView) dialog.findViewById(R.id.license)).getText().toString().startsWith("本软件仅供公安机关"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void platformLogoOpensServerUrl() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.jsoft).performClick();
        // The click starts nothing synchronously; nextStarted then waits for the intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent next = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://platform.example/", next.getDataString());

        // With no server there is no address, and nothing to open.
        server.stop();
        activity.findViewById(R.id.jsoft).performClick();
        // This toast is the failure message for an address that could not be fetched.
        waitFor(() -> "获得平台地址失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
