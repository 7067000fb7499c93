/*
 * Resets a password using the phone number and an SMS code. The send-code button sends the device
 * Udid and the phone number to /Account/SendResetSms. The reset button checks that the two
 * passwords match, posts phone, code and new password to /Account/ResetPassword, and on success
 * opens LoginActivity and finishes. Each button disables itself and shows a progress label while
 * its worker thread runs. fail re-enables the button with a retry label and toasts the error.
 */
package com.selrenix.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_reset);

        final Button reset = (Button) findViewById(R.id.reset);
        reset.setOnClickListener(v -> {
            // Disabling the button keeps a second tap from starting another request. Every exit
            // below either makes it clickable again or leaves the screen.
            reset.setClickable(false);
            reset.setText("正在重置");
            new Thread(() -> {
                String phone = ((TextView) findViewById(R.id.phone)).getText().toString();
                String code = ((TextView) findViewById(R.id.code)).getText().toString();
                String psw1 = ((TextView) findViewById(R.id.passWd)).getText().toString();
                String psw2 = ((TextView) findViewById(R.id.passWd2)).getText().toString();
                // Only the two passwords are compared here; an empty phone, code or password still
                // goes to the server unchanged.
                if (!psw1.equals(psw2)) {
                    runOnUiThread(() -> {
                        // The mismatch message replaces the button label instead of showing a
                        // toast, and it stays until the next tap sets 正在重置.
                        reset.setText("两次密码输入不一致");
                        reset.setClickable(true);
                    });
                    return;
                }
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("Mobile", phone);
                    params.put("Code", code);
                    params.put("Password", psw1);
                    JSONObject js = new JSONObject(HttpClient.net(Address.address + "/Account/ResetPassword", params, "POST"));
                    if (js.getString("Status").equals("true")) {
                        runOnUiThread(() -> Toast.makeText(ResetActivity.this, "密码重置成功", Toast.LENGTH_LONG).show());
                        Intent intent = new Intent();
                        intent.setClass(ResetActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // The server's Error text is toasted and the label goes back to 重置密码.
                    fail(reset, js.getString("Error"), "重置密码");
                } catch (Exception e) {
                    fail(reset, e.getMessage(), "重置密码");
                }
            }).start();
        });

        final Button send = (Button) findViewById(R.id.sendcode);
        send.setOnClickListener(v -> {
            send.setClickable(false);
            send.setText("正在发送校验码");
            new Thread(() -> {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("Udid", Udid.getUdid(ResetActivity.this));
                    params.put("Mobile", ((TextView) findViewById(R.id.phone)).getText().toString());
                    // This request is sent as GET, while the reset request is sent as POST.
                    JSONObject js = new JSONObject(HttpClient.net(Address.address + "/Account/SendResetSms", params, "GET"));
                    if (js.getString("Status").equals("true")) {
                        runOnUiThread(() -> {
                            // After a successful send the button is enabled again at once, so
                            // another code can be requested straight away.
                            send.setText("发送验证码成功");
                            send.setClickable(true);
                        });
                        return;
                    }
                    fail(send, js.getString("Error"), "发送验证码失败，重试");
                } catch (Exception e) {
                    fail(send, e.getMessage(), "发送验证码失败，重试");
                }
            }).start();
        });
    }

    /**
     * Shared failure path for both buttons. It posts to the UI thread, so the worker threads may
     * call it directly; a null error shows as "null".
     */
    private void fail(final Button button, final String error, final String text) {
        runOnUiThread(() -> {
            Toast.makeText(ResetActivity.this, error + "", Toast.LENGTH_LONG).show();
            button.setText(text);
            button.setClickable(true);
        });
    }
}
