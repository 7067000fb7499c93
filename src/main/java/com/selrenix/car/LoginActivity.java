/*
 * Runs the login screen. The login button posts the user name, the password, the device id from
 * Udid and V=2 to /Account/Login; on a true status the token is stored in TokenManager and in the
 * "userInfo" preferences under TOKEN, and NavigationActivity opens. When started with a "logout"
 * extra, the screen first blanks the stored token and closes PermissionManager. The sign-up link
 * fetches the license text and asks for agreement before opening SignUpActivity, the reset link
 * opens ResetActivity, and the logo fetches a platform address to open in a browser. Two back
 * presses within three seconds exit the app through DnaApplication.
 */
package com.selrenix.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.LoginModel;
import com.selrenix.car.model.Navigation.PermissionManager;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Private "userInfo" preferences that hold the login token under the key TOKEN.
     */
    SharedPreferences sp;

    /**
     * 回退计数
     */
    private static long backCount = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen with DnaApplication, whose exit() is called on a double back press.
        DnaApplication.getInstance().addActivity(this);
        // backCount is static and outlives the activity. Resetting it here stops a back press made
        // on an earlier instance from counting as the first of a pair.
        backCount=0L ;
        setContentView(R.layout.login);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        if(getIntent().hasExtra("logout")){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("TOKEN", "");
            editor.apply();
            // Logging out also closes PermissionManager, obtained here by passing an empty map to
            // getManager.
            PermissionManager.getManager(new HashMap<>()).close();
        }

        Button button = (Button)findViewById(R.id.login) ;
        button.setOnClickListener(v -> {
            // The button is locked and relabelled while the request runs. Only the failure paths
            // unlock it, because success finishes the screen.
            button.setClickable(false) ;
            button.setText("登陆中");
            String userName = ((TextView)findViewById(R.id.userName)).getText().toString();
            String passwd = ((TextView)findViewById(R.id.passWd)).getText().toString();

            NetClient.https(Address.address+ "/Account/Login", new HashMap<String,Object>(){{

                            this.put("Username",userName);
                            this.put("Password",passwd);
                            this.put("Udid",Udid.getUdid(LoginActivity.this));
                            // V is sent as the fixed value 2 with every login.
                            this.put("V",2);

                        }}
                , new NetClient.OnHttpsListener() {
                    @Override
                    public void OnSuccess(String s) {
                        LoginModel model = JSON.parseObject(s,LoginModel.class) ;
                        if(model.status){


                            // The token and user info go to TokenManager for the current session,
                            // and the token is also saved to preferences below.
                            TokenManager.getManager(model.token,model.userInfo);

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("TOKEN", model.token);
                            editor.apply();
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, NavigationActivity.class);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.finish();
                            Log.d("jsh", "OnSuccess");
                        }
                        else{
                            // The failure paths post to the UI thread before showing a toast or
                            // touching the button.
                            LoginActivity.this.runOnUiThread(()->
                                {
                                    Toast.makeText(LoginActivity.this,model.error,Toast.LENGTH_SHORT).show();
                                    button.setText("登陆");
                                    button.setClickable(true);
                                }
                            );


                        }
                    }

                    @Override
                    public void OnFail(String s) {

                        LoginActivity.this.runOnUiThread(()-> {
                            // The toast shows the failure text passed to OnFail.
                            Toast.makeText(LoginActivity.this,s,Toast.LENGTH_SHORT).show();
                            button.setText("登陆");
                            button.setClickable(true);
                        });

                    }

                    @Override
                    public void OnData(byte[] data) {

                    }
                });



        });

        TextView signup = (TextView)findViewById(R.id.signup) ;

        signup.setOnClickListener(v -> {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_signup,
                    (ViewGroup)findViewById(R.id.dialog));
            // HttpClient.net runs on a worker thread, and the dialog is shown on the UI thread once
            // the request returns.
            new Thread(() -> {
                // Stays "" when the request throws or Status is not the string "true". A failure
                // toast is shown then, in place of the dialog.
                String licenseStr  = "";
                try {
                    String result = HttpClient.net(Address.address+ "/Account/License", null, "GET");

                    JSONObject object = new JSONObject(result);
                    String status = object.getString("Status");
                    if(status.equals("true")){
                        licenseStr = object.getString("License");
                    }
                    else{
                        System.out.println(object.get("Status"));
                    }
                }catch (Exception e){

                }

                String license = licenseStr;
                LoginActivity.this.runOnUiThread(() -> {
                    // A dialog cannot be shown once the screen is closed.
                    if (isFinishing()) {
                        return;
                    }
                    if (license.isEmpty()) {
                        Toast.makeText(LoginActivity.this, "获得用户协议失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((TextView)layout.findViewById(R.id.license)).setText(license);
                    new AlertDialog.Builder(this)
                            .setTitle("用户协议")
                            .setView(layout)
                            .setPositiveButton("同意", (dialog, which) -> {
                                Intent intent = new Intent() ;
                                intent.setClass(LoginActivity.this, SignUpActivity.class);
                                startActivity(intent);
                            })
                            .setNegativeButton("不同意", null).show();
                });
            }).start();
        });

        TextView reset = (TextView) findViewById(R.id.reset);

        reset.setOnClickListener(v -> {
            Intent intent = new Intent() ;
            intent.setClass(LoginActivity.this, ResetActivity.class);
            startActivity(intent);
        });

        ImageView jsoft = (ImageView) findViewById(R.id.jsoft);

        jsoft.setOnClickListener(v -> {

            // The request runs on a worker thread; only starting the browser goes back to the UI
            // thread.
            new Thread(() -> {
                // Stays "" when the request throws or Status is not "true". A failure toast is
                // shown then, as an empty uri has no page to open.
                String url = "";

                try {
                    String result = HttpClient.net(Address.address+ "/Account/Platform", null, "GET");

                    // 使用JSON处理地址信息
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("Status");
                    if(status.equals("true")){
                        url = object.getString("Url");

                    }
                    else{
                        System.out.println(object.get("Status"));
                    }
                }catch (Exception e){
                }
                // 跳转浏览器
                Uri uri = Uri.parse(url);
                // 开启Activity
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // 发起组件通信
                LoginActivity.this.runOnUiThread(() -> {
                    if (uri.toString().isEmpty()) {
                        Toast.makeText(LoginActivity.this, "获得平台地址失败", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(intent);
                    }
                });
            }).start();
        });


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is handled here, and returning false keeps the key from
        // being passed on.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            /**
             * 第一次进入时，初始化为按下时的毫秒数，本次也是，但是按第二次返回时变成了第一次返回的毫秒数，然后反过来判断第一次有没有返回过，返回过就直接退出
             */
            if(SystemClock.elapsedRealtime() - backCount <= 3000 && backCount != 0){
                exit();
            }else{
                Toast.makeText(this, "再按一次返回退出程序", Toast.LENGTH_LONG).show();
                backCount = SystemClock.elapsedRealtime();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Leaves the whole shutdown to DnaApplication.exit().
     */
    private void exit() {
        DnaApplication.getInstance().exit() ;
    }
}
