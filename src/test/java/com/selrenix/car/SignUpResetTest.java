/*
 * Covers sign-up and password reset against the test backend. form opens either screen, asks for
 * an SMS code, types the code and both passwords, and for sign-up an account name; the tests then
 * expect the login screen with a success toast, or a refusal shown on the button or in a toast.
 * canLogin posts straight to the login endpoint, outside the app's session, to prove whether an
 * account exists or its password changed.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class SignUpResetTest extends AppCase {
    /**
     * The backend sends a sign-up code only to an unregistered number and a reset code only to a
     * registered one, so NEW_PHONE has to be unregistered and TRAINEE_PHONE the trainee's number.
     */
    private static final String NEW_PHONE = "13900000009", TRAINEE_PHONE = "13800000002";

    /** Opens the form, has a code sent to the phone and types it in with both passwords. */
    private Activity form(Class<? extends Activity> cls, String phone, String code, String psw1, String psw2) {
        Activity a = Robolectric.setupActivity(cls);
        type(a, R.id.phone, phone);
        Button send = a.findViewById(R.id.sendcode);
        send.performClick();
        // The button's text changes once the code was sent; only then does the server's outbox
        // hold a code for this phone.
        waitFor(() -> send.getText().toString().equals("发送验证码成功"));
        // A null code means the one actually sent, read from the outbox; any other value, such as
        // "x", is typed as given to test a wrong code.
        type(a, R.id.code, code == null ? server.smsCode(phone) : code);
        type(a, R.id.passWd, psw1);
        type(a, R.id.passWd2, psw2);
        // Only sign-up has an account field; the name typed here is the one canLogin tries
        // afterwards.
        if (cls == SignUpActivity.class) type(a, R.id.account, "新警员");
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static boolean canLogin(String user, String password) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("Username", user);
        params.put("Password", password);
        // Success is read from the raw JSON text: the reply must contain "Status":true.
        return HttpClient.net(Address.address + "/Account/Login", params, "POST").contains("\"Status\":true");
    }

    /** Clicks the form's button and checks the message it shows and that it can be clicked again. */
    private static void refused(Activity a, int id, String message) {
        Button button = a.findViewById(id);
        button.performClick();
        // A refusal may be written on the button or shown as a toast, so either ends the first
        // wait; the second makes sure the button can be used again after the refusal.
        waitFor(() -> button.getText().toString().equals(message) || message.equals(ShadowToast.getTextOfLatestToast()));
        waitFor(button::isClickable);
    }

    private static void opensLogin(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpWithSentCodeOpensLogin() throws Exception {
        opensLogin(form(SignUpActivity.class, NEW_PHONE, null, "abc123", "abc123"), R.id.signup, "注册成功");
        assertTrue(canLogin("新警员", "abc123"));
        // requests records only each URI's path and query, so this proves the password never
        // travels in a URL; request bodies are not recorded.
        assertFalse(server.requests.toString().contains("abc123"));
    }

    @Test
    public void signUpRefusesUnequalPasswordsAndWrongCode() throws Exception {
        Activity a = form(SignUpActivity.class, NEW_PHONE, null, "abc123", "abc124");
        refused(a, R.id.signup, "两次密码输入不一致");
        // Unequal passwords must not create the account.
        assertFalse(canLogin("新警员", "abc123"));
        a = form(SignUpActivity.class, NEW_PHONE, "x", "abc123", "abc123");
        refused(a, R.id.signup, "验证码错误");
        // After a wrong code the button offers to retry the sign-up.
        assertEquals("重新注册", ((Button) a.findViewById(R.id.signup)).getText().toString());
        assertFalse(canLogin("新警员", "abc123"));
    }

    @Test
    public void resetWithSentCodeOpensLogin() throws Exception {
        opensLogin(form(ResetActivity.class, TRAINEE_PHONE, null, "abc123", "abc123"), R.id.reset, "密码重置成功");
        assertTrue(canLogin("trainee", "abc123"));
        assertFalse(server.requests.toString().contains("abc123"));
    }

    @Test
    public void resetRefusesUnequalPasswordsAndWrongCode() throws Exception {
        Activity a = form(ResetActivity.class, TRAINEE_PHONE, null, "abc123", "abc124");
        refused(a, R.id.reset, "两次密码输入不一致");
        a = form(ResetActivity.class, TRAINEE_PHONE, "x", "abc123", "abc123");
        refused(a, R.id.reset, "验证码错误");
        assertEquals("重置密码", ((Button) a.findViewById(R.id.reset)).getText().toString());
        // The refused resets leave the trainee's original password 123456 working.
        assertTrue(canLogin("trainee", "123456"));
    }
}
