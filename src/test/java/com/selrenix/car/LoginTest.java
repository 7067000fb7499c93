/*
 * Tests the login form: type starts the login screen, fills the user name and password, and clicks
 * login. A correct password starts the navigation activity and stores a non-empty token in the
 * userInfo preferences under TOKEN, equal to the one the token manager holds. The plain password
 * must not appear in any request the test server recorded. A wrong password toasts the server's
 * non-empty error and restores the login button.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.selrenix.car.Manager.TokenManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppCase {

    private LoginActivity type(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) activity.findViewById(R.id.userName)).setText(user);
        ((TextView) activity.findViewById(R.id.passWd)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void goodPasswordOpensHomeAndSavesToken() {
        LoginActivity activity = type("police", "123456");
        Intent next = nextStarted(activity);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        String token = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("TOKEN", "");
        assertFalse(token.isEmpty());
        assertEquals(token, TokenManager.getManager().getToken());
        // The recorded requests must not contain the password in plain form.
        assertFalse(server.requests.toString().contains("123456"));
    }

    @Test
    public void badPasswordShowsServerErrorAndFreesButton() {
        LoginActivity activity = type("police", "wrong");
        Button button = activity.findViewById(R.id.login);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // After the failure the button is clickable again and shows its login label.
        assertTrue(button.isClickable());
        assertEquals("登陆", button.getText().toString());
    }
}
