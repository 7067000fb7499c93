package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selrenix.car.Manager.TokenManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        TokenManager.getManager(null, null);
        assertEquals(NavigationActivity.class.getName(), start(token));
        assertEquals(token, TokenManager.getManager().getToken());
        assertEquals("张警官", TokenManager.getManager().getUserInfo().DisplayName);
    }

    @Test
    public void refusedTokenOrNoServerOpensLogin() {
        assertEquals(LoginActivity.class.getName(), start("stale"));
        assertNull(TokenManager.getManager().getToken());
        server.stop();
        assertEquals(LoginActivity.class.getName(), start("stale"));
    }
}
