/*
 * Checks where the splash screen sends the user from the token saved in the userInfo preferences:
 * no token, a refused token or an unreachable server lead to login, and a valid one leads to the
 * home screen with the session restored. start writes the token before the splash is built and
 * requires the splash to finish itself. Two more cases cover reading the device id without
 * permission and BootThread's report when the guide image does not decode.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.utils.BootThread;
import com.selrenix.car.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class StartTest extends AppCase {

    /** Starts the app with this saved token and returns the screen it goes on to. */
    private String start(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("TOKEN", token).commit();
        Activity splash = Robolectric.setupActivity(SpalshActivity.class);
        String next = nextStarted(splash).getComponent().getClassName();
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void noTokenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), start(""));
    }

    @Test
    public void validTokenOpensHomeWithSession() throws Exception {
        String token = login("police");
        // Clearing the session first makes sure the token and display name checked below were
        // restored by the splash.
        TokenManager.getManager(null, null);
        assertEquals(NavigationActivity.class.getName(), start(token));
        assertEquals(token, TokenManager.getManager().getToken());
        assertEquals("张警官", TokenManager.getManager().getUserInfo().DisplayName);
    }

    @Test
    public void refusedTokenOrNoServerOpensLogin() {
        assertEquals(LoginActivity.class.getName(), start("stale"));
        // A refused token leaves no session behind.
        assertNull(TokenManager.getManager().getToken());
        // With the server stopped, the same token must still lead to login.
        server.stop();
        assertEquals(LoginActivity.class.getName(), start("stale"));
    }

    /** As on current platforms, reading the device id without phone-state permission throws. */
    @Test
    public void refusedDeviceIdCountsAsNoPermissionAndStillStarts() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // The refused read counts as missing permission, and the app still starts.
        assertFalse(Tools.isPermission(app));
        assertEquals(LoginActivity.class.getName(), start(""));
    }

    /** Native graphics: an answer that is no image decodes to null, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guideImageThatIsNoImageReportsFailure() {
        Message[] got = new Message[1];
        // The message is copied with Message.obtain because the looper recycles the original after
        // the callback returns; the assignment inside a non-null test also makes the callback
        // return true, marking the message handled.
        new BootThread(null, "/Account/Platform", new Handler(Looper.getMainLooper(), m -> (got[0] = Message.obtain(m)) != null)).start();
        waitFor(() -> got[0] != null);
        // what 0 with the failure text is BootThread's report for a guide image that did not
        // decode.
        assertEquals(0, got[0].what);
        assertEquals("引导图未能加载！", got[0].obj);
    }
}
