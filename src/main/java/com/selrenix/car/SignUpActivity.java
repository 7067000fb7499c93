/*
 * A registration screen whose two buttons each run a network request on a new thread and post
 * every view change back with runOnUiThread. The sign-up button reads the form, checks that both
 * passwords match and POSTs the fields to MobileSignUp. If Status is "true" it opens LoginActivity
 * and finishes. Otherwise it shows the server Error or the exception message and re-enables
 * itself. The send-code button GETs SendSginUpSms with the stored device id and the phone number.
 * Each button disables itself while its request runs.
 */
package com.selrenix.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application instance through addActivity.
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.signup);

        final Button signup = (Button) findViewById(R.id.signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps repeated taps from starting parallel requests; each
                // failure path re-enables it, but success does not, because the activity then
                // finishes.
                signup.setClickable(false);
                signup.setText("正在注册");

                // The request runs on its own thread, so the blocking HttpClient call stays off
                // the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String account = ((TextView) findViewById(R.id.account)).getText().toString();
                        String phone = ((TextView) findViewById(R.id.phone)).getText().toString();
                        String psw1 = ((TextView) findViewById(R.id.passWd)).getText().toString();
                        String psw2 = ((TextView) findViewById(R.id.passWd2)).getText().toString();
                        String email = ((TextView) findViewById(R.id.email)).getText().toString();
                        String code = ((TextView) findViewById(R.id.code)).getText().toString();
                        String reference = ((TextView) findViewById(R.id.inviter)).getText().toString();
                        // A mismatch returns before any request, puts the message on the button
                        // itself and makes it clickable again; empty fields are not checked here.
                        if (!psw1.equals(psw2)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    signup.setText("两次密码输入不一致");
                                    signup.setClickable(true);
                                }
                            });
                            return;
                        }
                        try {
                            String url = Address.address + "/Account/MobileSignUp";
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("Account", account);
                            params.put("Password", psw1);
                            params.put("Mobile", phone);
                            params.put("Mail", email);
                            params.put("Code", code);
                            params.put("Reference", reference);
                            // "v" is sent as the integer 2, the same value the login request in
                            // UserInfo sends.
                            params.put("v", 2);
                            String result = HttpClient.net(url, params, "POST");
                            JSONObject js = new JSONObject(result);
                            // Status is compared as the string "true"; if the key is missing,
                            // getString throws and the catch block restores the button.
                            if (js.getString("Status").equals("true")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SignUpActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                                    }
                                });


                                // On success the login screen opens and this activity finishes, so
                                // the button stays disabled.
                                Intent intent = new Intent();
                                intent.setClass(SignUpActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                return;
                            } else {

                                // A failure reply must carry "Error"; if it does not, getString
                                // throws and the exception message is shown instead.
                                final String error = js.getString("Error");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(SignUpActivity.this, error + "", Toast.LENGTH_LONG).show();
                                        signup.setText("重新注册");
                                        signup.setClickable(true);
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appending "" turns a null exception message into the text
                                    // "null" for the toast.
                                    Toast.makeText(SignUpActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                                    signup.setText("重新注册");
                                    signup.setClickable(true);
                                }
                            });
                        }
                    }
                }).start();

            }
        });

        final Button send = (Button) findViewById(R.id.sendcode);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send.setClickable(false);
                send.setText("正在发送校验码");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TextView phoneText = (TextView) findViewById(R.id.phone);
                        String phone = phoneText.getText().toString();
                        try {
                            // Asks the server to send a verification code to the entered phone
                            // number.
                            String url = Address.address + "/Account/SendSginUpSms";
                            Map<String, Object> params = new HashMap<String, Object>();
                            // The device id comes from SharedPreferences and is an empty string if
                            // none was ever stored.
                            params.put("Udid", Udid.getUdid(SignUpActivity.this));
                            params.put("Mobile", phone);
                            String result = HttpClient.net(url, params, "GET");
                            JSONObject js = new JSONObject(result);
                            if (js.getString("Status").equals("true")) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Success leaves the button disabled, so this screen
                                        // cannot request a second code.
                                        send.setText("发送验证码成功");

                                    }
                                });
                                return;
                            } else {
                                // As with sign-up, the server's Error text is shown and the button
                                // is re-enabled for a retry.
                                final String error = js.getString("Error");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(SignUpActivity.this, error + "", Toast.LENGTH_LONG).show();
                                        send.setText("发送验证码失败，重试");
                                        send.setClickable(true);
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SignUpActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                                    send.setText("发送验证码失败，重试");
                                    send.setClickable(true);
                                }
                            });
                        }
                    }
                }).start();

            }
        });
    }


}
